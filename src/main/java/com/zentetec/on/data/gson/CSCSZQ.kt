/*
 * Holds one flat JSON object of nine string fields that Gson fills, each field mapped by
 * SerializedName to the key of the same name.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys absent from the
 * JSON stay empty strings.
 */
data class CSCSZQ(
    @SerializedName("high")
    val high: String = "",
    @SerializedName("pc")
    val pc: String = "",
    @SerializedName("low")
    val low: String = "",
    @SerializedName("difference")
    val difference: String = "",
    @SerializedName("ltt")
    val ltt: String = "",
    @SerializedName("value")
    val value: String = "",
    @SerializedName("turnover")
    val turnover: String = "",
    @SerializedName("nqb")
    val nqb: String = "",
    @SerializedName("used")
    val used: String = ""
)
