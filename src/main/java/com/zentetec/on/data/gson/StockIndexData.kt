/*
 * Holds one stock-index record parsed from JSON by Gson, with each property bound to the key named
 * in its @SerializedName. Quote fields such as value, difference, turnover, high and low stay as
 * text, while opening, the 52-week and monthly extremes and the RSI average gains and losses are
 * numeric.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * With no default values there is no no-arg constructor, so Gson fills fields directly, and a
 * missing key leaves its field null or zero. The Any-typed ma and rsi fields take whatever JSON
 * type arrives, for example Double for a number or String for text.
 */
data class StockIndexData(
        @SerializedName("index") var index: String,
        @SerializedName("ltt") var ltt: String,
        @SerializedName("pc") var pc: String,
        @SerializedName("value") var value: String,
        @SerializedName("difference") var difference: String,
        @SerializedName("turnover") var turnover: String,
        @SerializedName("high") var high: String,
        @SerializedName("low") var low: String,
        @SerializedName("big5_name") var big5Name: String,
        @SerializedName("eng_name") var engName: String,
        @SerializedName("opening") var opening: Double,
        @SerializedName("wk52High") var wk52High: Double,
        @SerializedName("wk52Low") var wk52Low: Double,
        @SerializedName("mthHigh") var mthHigh: Double,
        @SerializedName("mthLow") var mthLow: Double,
        @SerializedName("ma10") var ma10: Any,
        @SerializedName("ma20") var ma20: Any,
        @SerializedName("ma50") var ma50: Any,
        @SerializedName("rsi10") var rsi10: Any,
        @SerializedName("rsi14") var rsi14: Any,
        @SerializedName("rsi20") var rsi20: Any,
        @SerializedName("rsi10AvgUp") var rsi10AvgUp: Double,
        @SerializedName("rsi10AvgDown") var rsi10AvgDown: Double,
        @SerializedName("rsi14AvgUp") var rsi14AvgUp: Double,
        @SerializedName("rsi14AvgDown") var rsi14AvgDown: Double,
        @SerializedName("rsi20AvgUp") var rsi20AvgUp: Double,
        @SerializedName("rsi20AvgDown") var rsi20AvgDown: Double,
        @SerializedName("location") var location: String,
        @SerializedName("isExpand") var isExpand: Boolean)
