/*
 * Gson reads the errorText JSON array into a read-only list of strings.
 */
package com.zentetec.on.data.gson.config

import com.google.gson.annotations.SerializedName

data class InvalidJsonFormatConfig(
        @SerializedName("errorText")
        val errorText: List<String>
)
