package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * 低點指標
 */
data class Low(
    @SerializedName("values")
    val values :MutableList<Double?> = arrayListOf()
)
