/*
 * Holds one parsed chart payload read with Gson. Each top-level JSON key maps to a small wrapper
 * object whose single field carries either one string or a list of strings. Series such as high,
 * low, open, price, vol, price_up_down and the three sma entries stay as text, so any numeric
 * parsing happens in callers. The x_axis key differs, reading its list from "labels" rather than
 * "values".
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-argument constructor. Gson can then build the
 * object, and any key absent from the JSON keeps its empty wrapper instead of being null.
 */
data class ChartM3Data(
    @SerializedName("chi_name")
    var chiName: ChiName = ChiName(),
    @SerializedName("high")
    var high: High = High(),
    @SerializedName("eng_name")
    var engName: EngName = EngName(),
    @SerializedName("vol")
    var vol: Vol = Vol(),
    @SerializedName("x_axis")
    var xAxis: XAxis = XAxis(),
    @SerializedName("low")
    var low: Low = Low(),
    @SerializedName("price_up_down")
    var priceUpDown: PriceUpDown = PriceUpDown(),
    @SerializedName("code")
    var code: Code = Code(),
    @SerializedName("open")
    var open: Open = Open(),
    @SerializedName("price")
    var price: Price = Price(),
    @SerializedName("sma50")
    var sma50: Sma50 = Sma50(),
    @SerializedName("sma20")
    var sma20: Sma20 = Sma20(),
    @SerializedName("sma10")
    var sma10: Sma10 = Sma10()
) {
    /**
     * The name and code wrappers hold a single string, which defaults to empty when the key is
     * missing.
     */
    data class ChiName(
        @SerializedName("values")
        var values: String = ""
    )

    data class High(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class EngName(
        @SerializedName("values")
        var values: String = ""
    )

    data class Vol(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class XAxis(
        @SerializedName("labels")
        var labels: List<String> = listOf()
    )

    data class Low(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class PriceUpDown(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class Code(
        @SerializedName("values")
        var values: String = ""
    )

    data class Open(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class Price(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class Sma50(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class Sma20(
        @SerializedName("values")
        var values: List<String> = listOf()
    )

    data class Sma10(
        @SerializedName("values")
        var values: List<String> = listOf()
    )
}
