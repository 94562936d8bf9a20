/*
 * Maps a popular-stock list with its time and entries, plus mutable fields that carry no
 * serialized names.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class PopularStockListData(
    @SerializedName("time")
    val time: String,
    @SerializedName("list")
    val list: List<X>,
    var warrantSearch: Boolean = false,
    var location: String = "",
    var stockType: String = ""
) {
    /**
     * Each entry reads the short JSON keys s, t, cn and en through its annotations.
     */
    data class X(
        @SerializedName("s")
        val s: String,
        @SerializedName("t")
        val t: String,
        @SerializedName("cn")
        val cn: String,
        @SerializedName("en")
        val en: String
    )

    /**
     * Declared in the class body, so equals, hashCode, copy and toString ignore it; it stays null
     * until assigned.
     */
    var searchStockGsWarrants: List<SearchStockGsWarrant>? = null
}
