/*
 * Gson model for a response listing up-trend and down-trend entries, each with a code, type and
 * name. It also carries the date string of the last update.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Prediction18Data(
    @SerializedName("lastUpDownUpdateDate")
    val lastUpDownUpdateDate: String,
    @SerializedName("upTrend")
    val upTrend: List<Trend>,
    @SerializedName("downTrend")
    val downTrend: List<Trend>
    ) {
        data class Trend(
            @SerializedName("code")
            val code: String,
            @SerializedName("type")
            val type: String,
            @SerializedName("name")
            val name: String
        )
    }
