/*
 * Holds search hits as StockItem entries plus valueType and limit strings. The stock list may be
 * null.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

data class StockList(
    @SerializedName("valueType") val valueType: String = "",
    @SerializedName("limit") val limit: String = "",
    @SerializedName("stock") val stock: List<StockItem>?
)
