/*
 * Models a chart payload where each top-level key wraps its data in an object under "values", or
 * "labels" for the axis, so Gson maps each one to a small nested class. Every field is a mutable
 * var with a default, so absent keys leave empty strings, 0.0 or empty lists.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ChartD1Data(
    @SerializedName("date")
    var date: Date = Date(),
    @SerializedName("eng_name")
    var engName: EngName = EngName(),
    @SerializedName("chi_name")
    var chiName: ChiName = ChiName(),
    @SerializedName("prevCPrice")
    var prevCPrice: PrevCPrice = PrevCPrice(),
    @SerializedName("price")
    var price: Price = Price(),
    @SerializedName("vol")
    var vol: Vol = Vol(),
    @SerializedName("x_axis")
    var xAxis: XAxis = XAxis()
) {
    data class Date(
        @SerializedName("values")
        var values: String = ""
    )

    data class EngName(
        @SerializedName("values")
        var values: String = ""
    )

    data class ChiName(
        @SerializedName("values")
        var values: String = ""
    )

    data class PrevCPrice(
        @SerializedName("values")
        var values: Double = 0.0
    )

    /**
     * Elements are nullable Doubles, so a JSON null inside the array stays a null entry and
     * readers must check each element.
     */
    data class Price(
        @SerializedName("values")
        var values: ArrayList<Double?> = arrayListOf()
    )

    data class Vol(
        @SerializedName("values")
        var values: List<Double> = emptyList()
    )

    data class XAxis(
        @SerializedName("labels")
        var labels: List<String> = emptyList()
    )
}
