/*
 * Describes a JSON payload bound by Gson: a modification-time string and a list of receipt rows,
 * each holding names, several price fields, change, percentage, ratio, rate and a code.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class UsReceiptData(
    @SerializedName("modtime")
    val modTime: String,
    @SerializedName("item")
    val receiptItems: List<ReceiptItem>
) {
    /**
     * Every field, numeric-looking ones included, stays a String, so any arithmetic on prices or
     * ratios needs explicit parsing by the caller.
     */
    data class ReceiptItem(
        @SerializedName("adrName")
        val adrName: String,
        @SerializedName("priceHk")
        val priceHk: String,
        @SerializedName("priceUs")
        val priceUs: String,
        @SerializedName("priceUsHk")
        val priceUsHk: String,
        @SerializedName("change")
        val change: String,
        @SerializedName("percentage")
        val percentage: String,
        @SerializedName("ratio")
        val ratio: String,
        @SerializedName("rate")
        val rate: String,
        @SerializedName("adrCode")
        val adrCode: String
    )
}
