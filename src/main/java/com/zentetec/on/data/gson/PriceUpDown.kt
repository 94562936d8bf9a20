package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Typed as a read-only List, unlike Price, so callers cannot add values.
 */
data class PriceUpDown (
    @SerializedName("values")
    val values: List<Double> = ArrayList<Double>()
)
