package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Mutable like Price, so the full chart can append and drop values.
 */
data class PriceUpDown (
    @SerializedName("values")
    val values: MutableList<Double?> = ArrayList<Double?>()
)
