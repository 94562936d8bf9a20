/*
 * Binds one warrant search result from JSON, keeping every value as a string.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class SearchStockGsWarrant(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("strike")
    val strike: String,
    @SerializedName("gearing")
    val gearing: String,
    @SerializedName("egearing")
    val egearing: String,
    @SerializedName("call_lv")
    val callLevel: String,
    @SerializedName("maturity")
    val maturity: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("comment")
    val comment: String,
)
