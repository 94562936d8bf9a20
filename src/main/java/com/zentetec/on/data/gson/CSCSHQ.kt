/*
 * Gson model of nine string quote fields, each mapped to the JSON key of the same name.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to "", so a no-argument constructor exists and keys absent from the
 * JSON stay empty.
 */
data class CSCSHQ(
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
