/*
 * Holds one index quote that Gson reads from JSON; its fields and JSON keys match HSI one for one.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Defaults on every parameter mean that absent JSON keys come out as empty strings, not as nulls.
 */
data class HSTECH(
    @SerializedName("high")
    val high : String = "",
    @SerializedName("pc")
    val pc : String = "",
    @SerializedName("low")
    val low : String = "",
    @SerializedName("difference")
    val difference : String = "",
    @SerializedName("ltt")
    val ltt : String = "",
    @SerializedName("value")
    val value : String = "",
    @SerializedName("turnover")
    val turnover : String = ""
)
