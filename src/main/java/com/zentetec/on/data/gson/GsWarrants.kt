/*
 * Maps a result list of warrant codes under an "id".
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class GsWarrants(
    @SerializedName("id") val id: String,
    @SerializedName("result") val result: MutableList<Result>
) {

    data class Result(
        @SerializedName("code") val code: String
    ) {
        /**
         * Declared in the body, not the constructor, so data class equality and copy ignore these
         * fields.
         */
        var hasError: Boolean = false
        var name: String = ""
        var type: String = ""
        var textColor: String? = ""
    }
}
