/*
 * Gson model of a timestamped list of stock codes with prices; every value is kept as text.
 */
package com.zentetec.on.data.gson.quote

import com.google.gson.annotations.SerializedName

data class ADRData(
    @SerializedName("modtime")
    val modtime: String,
    @SerializedName("member")
    val member: List<Member>
) {
    /**
     * One entry of the member list; the price stays a string, so callers parse it themselves.
     */
    data class Member(
        @SerializedName("StockCode")
        val stockCode: String,
        @SerializedName("Price")
        val price: String
    )
}
