/*
 * Gson model of one search hit with six string fields: relatedStock, code, location and three
 * names, each defaulting to an empty string.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

data class StockItem(
    @SerializedName("relatedStock") val relatedStock: String = "",
    @SerializedName("chiName") val chiName: String = "",
    @SerializedName("code") val code: String = "",
    @SerializedName("engName") val engName: String = "",
    @SerializedName("schiName") val schiName: String = "",
    @SerializedName("location") val location: String = ""
)
