/*
 * Holds one chart payload, mapping each JSON key through SerializedName to a typed wrapper for
 * moving averages, price, volume, axis and the stock's code and names.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin gives a no-argument constructor and absent keys keep
 * empty wrappers; only sma10 is reassignable.
 */
data class ChartFullData(
    @SerializedName("sma10")
    var sma10: Sma = Sma(),
    @SerializedName("sma20")
    val sma20: Sma = Sma(),
    @SerializedName("price_up_down")
    val priceUpDown: PriceUpDown = PriceUpDown(),
    @SerializedName("code")
    val code: Code = Code(),
    @SerializedName("sma50")
    val sma50: Sma = Sma(),
    @SerializedName("x_axis")
    val xAxis: XAxis = XAxis(),
    @SerializedName("chi_name")
    val chiName: ChiName = ChiName(),
    @SerializedName("high")
    val high: High = High(),
    @SerializedName("vol")
    val vol: Vol = Vol(),
    @SerializedName("low")
    val low: Low = Low(),
    @SerializedName("price")
    val price: Price = Price(),
    @SerializedName("eng_name")
    val engName: EngName = EngName(),
    @SerializedName("open")
    val open: Open = Open()
)
