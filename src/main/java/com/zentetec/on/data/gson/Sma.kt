/*
 * Gson-mapped wrapper for a JSON "values" array whose entries may be null.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Sma(
        @SerializedName("values")
        var values: MutableList<Double?> = mutableListOf()
)
