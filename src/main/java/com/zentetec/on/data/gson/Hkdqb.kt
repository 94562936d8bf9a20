/*
 * Gson model of four strings, each defaulting to empty, so absent JSON keys stay empty.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Hkdqb(
    @SerializedName("szdqb")
    val szdqb: String = "",
    @SerializedName("dqbUsed")
    val dqbUsed: String = "",
    @SerializedName("dqb")
    val dqb: String = "",
    @SerializedName("szdqbUsed")
    val szdqbUsed: String = ""
)
