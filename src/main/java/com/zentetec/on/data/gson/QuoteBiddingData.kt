/*
 * Holds one bidding-phase quote snapshot that Gson builds, with each JSON key mapped to a field
 * through @SerializedName. Most values are kept as the strings received. Only the reference-price
 * band is typed as doubles. The three nested objects are nullable, so any of them may be absent
 * from a response.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class QuoteBiddingData(
    @SerializedName("ltt")
    val ltt: String,
    @SerializedName("np")
    val np: String,
    @SerializedName("iep")
    val iep: String,
    @SerializedName("iev")
    val iev: String,
    @SerializedName("ltp")
    val ltp: String,
    @SerializedName("vol")
    val vol: String,
    @SerializedName("tvr")
    val tvr: String,
    @SerializedName("referencePrice")
    val referencePrice: ReferencePrice?,
    @SerializedName("orderImbalance")
    val orderImbalance: OrderImbalance?,
    @SerializedName("vcmTrigger")
    val vcmTrigger: VcmTrigger?,
    @SerializedName("dyh")
    val dyh: String,
    @SerializedName("dyl")
    val dyl: String
) {
    /**
     * The JSON keys "UpperPrice" and "LowerPrice" start with capitals, unlike the Kotlin names, so
     * the annotations must keep that casing to match the payload. All three values are parsed as
     * doubles.
     */
    data class ReferencePrice constructor(
        @SerializedName("referencePrice")
        val referencePrice: Double,
        @SerializedName("UpperPrice")
        val upperPrice: Double,
        @SerializedName("LowerPrice")
        val lowerPrice: Double
    )

    /**
     * Direction and quantity both stay strings, so any numeric use has to parse them first.
     */
    data class OrderImbalance constructor(
        @SerializedName("orderImbalanceDirection")
        val orderImbalanceDirection: String,
        @SerializedName("orderImbalanceQuantity")
        val orderImbalanceQuantity: String
    )

    /**
     * Holds the volatility-trigger price band and the cooling-off window, all as strings. The
     * start and end times are not converted to a time type here.
     */
    data class VcmTrigger constructor(
        @SerializedName("vcmUpperPrice")
        val vcmUpperPrice: String,
        @SerializedName("vcmLowerPrice")
        val vcmLowerPrice: String,
        @SerializedName("vcmReferencePrice")
        val vcmReferencePrice: String,
        @SerializedName("coolingOffStartTime")
        val coolingOffStartTime: String,
        @SerializedName("coolingOffEndTime")
        val coolingOffEndTime: String
    )
}
