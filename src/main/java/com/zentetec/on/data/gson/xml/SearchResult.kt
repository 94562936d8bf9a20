/*
 * Gson wrapper for a search response that holds a single StockList.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("stockList") val stockList: StockList
)
