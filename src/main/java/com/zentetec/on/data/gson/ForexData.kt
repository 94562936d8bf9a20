/*
 * Carries a list of forex quotes stamped with "modtime"; both classes implement Serializable, so
 * the whole object, items included, can be serialized.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForexData(
    @SerializedName("modtime") val modTime: String,
    @SerializedName("item") val forexItems: List<ForexItem>
) : Serializable {

    /**
     * Every quote number, rate and change included, is kept as a String.
     */
    data class ForexItem(
        @SerializedName("name") val name: String,
        @SerializedName("rate") val rate: String,
        @SerializedName("updown") val upDown: String,
        @SerializedName("updownpercent") val upDownPercent: String,
        @SerializedName("high") val high: String,
        @SerializedName("low") val low: String
    ) : Serializable
}
