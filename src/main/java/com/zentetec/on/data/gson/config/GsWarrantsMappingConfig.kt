/*
 * Gson reads an id plus a result list whose entries each carry a code, name and type string.
 */
package com.zentetec.on.data.gson.config

import com.google.gson.annotations.SerializedName

data class GsWarrantsMappingConfig(
        @SerializedName("id")
        val id: String,
        @SerializedName("result")
        val result: List<Result>
) {
        data class Result(
                @SerializedName("code")
                val code: String,
                @SerializedName("name")
                val name: String,
                @SerializedName("type")
                val type: String
        )
    /**
     * It has no SerializedName keys, and its var fields can be reassigned after creation.
     */
    data class AdvertResult(
            var code: String,
            var displayString: String,
            var type: String
    )
}
