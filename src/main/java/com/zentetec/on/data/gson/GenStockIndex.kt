/*
 * Holds one stock index snapshot that Gson builds from JSON, split into a live quote under "real"
 * and daily statistics under "daily". Each field is bound to the JSON key given in its
 * @SerializedName, and every value is kept as text rather than as a number. Because every
 * constructor parameter has a default, Kotlin generates a no-argument constructor that Gson can
 * use, so keys missing from the JSON keep their "-" default.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Both parts default to fresh instances, so a response lacking "real" or "daily" still yields
 * objects whose fields all read "-".
 */
class GenStockIndex(
    @SerializedName("real")
    var real: Real = Real(),
    @SerializedName("daily")
    var daily: Daily = Daily()
) {
    /**
     * Values stay strings, so callers must parse them before doing arithmetic, and "-" must be
     * handled as a non-numeric value.
     */
    data class Real(
        @SerializedName("ltt")
        var ltt: String = "-", // 最後交易時間
        @SerializedName("pc")
        var pc: String = "-", // 收盤價
        @SerializedName("value")
        var value: String = "-", // 指數
        @SerializedName("difference")
        var difference: String = "-", // 淨值, 股價升跌
        @SerializedName("turnover")
        var turnover: String = "-", // 成交佰萬, 成交量
        @SerializedName("high")
        var high: String = "-", // 最高
        @SerializedName("low")
        var low: String = "-" // 最低
    )

    /**
     * Holds the index names and the daily figures: opening, highs and lows over several periods,
     * moving averages, and RSI values with their average up and down components.
     */
    data class Daily(
        @SerializedName("big5_name")
        var big5_name: String = "-",
        @SerializedName("eng_name")
        var eng_name: String = "-",
        @SerializedName("opening")
        var opening: String = "-", // 開盤
        @SerializedName("wk52High")
        var wk52High: String = "-", // 52 week high
        @SerializedName("wk52Low")
        var wk52Low: String = "-", // 52 week low
        @SerializedName("mthHigh")
        var mthHigh: String = "-", // 1 month high
        @SerializedName("mthLow")
        var mthLow: String = "-", // 1 month low
        @SerializedName("tenDayHigh")
        var tenDayHigh: String = "-", // 10-day high
        @SerializedName("tenDayLow")
        var tenDayLow: String = "-", // 10-day low
        @SerializedName("ma10")
        var ma10: String = "-", // 10-moving average
        @SerializedName("ma20")
        var ma20: String = "-", // 20-moving average
        @SerializedName("ma50")
        var ma50: String = "-", // 50-moving average
        @SerializedName("rsi10")
        var rsi10: String = "-",
        @SerializedName("rsi14")
        var rsi14: String = "-",
        @SerializedName("rsi20")
        var rsi20: String = "-",
        @SerializedName("rsi10AvgUp")
        var rsi10AvgUp: String = "-",
        @SerializedName("rsi10AvgDown")
        var rsi10AvgDown: String = "-",
        @SerializedName("rsi14AvgUp")
        var rsi14AvgUp: String = "-",
        @SerializedName("rsi14AvgDown")
        var rsi14AvgDown: String = "-",
        @SerializedName("rsi20AvgUp")
        var rsi20AvgUp: String = "-",
        @SerializedName("rsi20AvgDown")
        var rsi20AvgDown: String = "-"
    )
}
