/*
 * Wraps one nullable "values" string, defaulting to an empty string.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class EngName(
    @SerializedName("values") val values: String? = ""
)
