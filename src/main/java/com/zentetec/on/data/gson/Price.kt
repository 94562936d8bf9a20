/*
 * Gson model for price values, which may include null entries.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Price (
    @SerializedName("values")
    val values: ArrayList<Double?> = ArrayList<Double?>()
)
