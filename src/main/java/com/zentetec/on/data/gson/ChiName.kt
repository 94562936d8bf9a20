/*
 * Wraps the JSON "values" string; unlike Code, it may hold null.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class ChiName(
    @SerializedName("values")
    val values: String? = ""
)
