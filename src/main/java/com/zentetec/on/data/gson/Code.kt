/*
 * Wraps the JSON "values" string, non-null and empty by default.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Code(
    @SerializedName("values")
    val values: String = ""
)
