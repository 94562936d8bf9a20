/*
 * Holds one index quote that Gson reads from JSON, with every figure kept as the raw text string.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin makes a no-argument constructor and any key missing
 * from the JSON leaves an empty string.
 */
data class HSI(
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
