/*
 * Wraps a Gson-read "values" number array whose entries may be null.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class High(
    @SerializedName("values")
    val values: MutableList<Double?> = mutableListOf()
)
