/*
 * Gson model holding rate and modtime strings plus a list of Member rows, each pairing H- and
 * A-prefixed quote fields with a difference and percentage, all as text.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class AHShareData(
    @SerializedName("rate")
    var rate: String = "-",
    @SerializedName("modtime")
    var modtime: String = "-",
    @SerializedName("member")
    var member: List<Member>
) {

    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps "-"
     * for absent keys, while explicit JSON nulls still give null.
     */
    data class Member(
        @SerializedName("HStockCode")
        val hStockCode: String? = "-",
        @SerializedName("HName")
        val hName: String? = "-",
        @SerializedName("HPrice")
        val hPrice: String? = "-",
        @SerializedName("HUpdateDate")
        val hUpdateDate: String? = "-",
        @SerializedName("AStockCode")
        val aStockCode: String? = "-",
        @SerializedName("APrice")
        val aPrice: String? = "-",
        @SerializedName("APriceRMB")
        val aPriceRMB: String? = "-",
        @SerializedName("AUpdateDate")
        val aUpdateDate: String? = "-",
        @SerializedName("Difference")
        val difference: String? = "-",
        @SerializedName("Percentage")
        val percentage: String? = "-"
    )
}
