/*
 * Wraps a JSON values array as a mutable list of nullable doubles, so null entries are kept.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Vol(
    @SerializedName("values")
    val values: MutableList<Double?> = ArrayList<Double?>()
) {
    override fun toString(): String {
        return "Vol(values=$values)"
    }
}
