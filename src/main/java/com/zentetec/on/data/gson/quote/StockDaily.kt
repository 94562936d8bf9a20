/*
 * Holds one instrument's daily quote record as Gson reads it from JSON. Each constructor property
 * is bound to a JSON key through its SerializedName, so the Kotlin name may differ from the key.
 * Prices, ranges and counts stay strings, while moving averages and RSI figures are doubles. The
 * class is Serializable, so whole records can go through Java serialization.
 */
package com.zentetec.on.data.gson.quote

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys absent from the JSON keep these defaults (empty strings, 0.0). Several names differ from
 * their keys: rsi20 is read into rsi, ma20 into ma, wk52High and wk52Low into wkHigh and wkLow,
 * rsi14AvgUp into rsiAvgUp and rsi20AvgDown into rsiAvgDown.
 */
data class StockDaily(
    @SerializedName("tenDayHigh") val tenDayHigh:String="",
    @SerializedName("ma10") val ma10:Double=0.0,
    @SerializedName("currCode") val currCode:String="",
    @SerializedName("rsi14AvgDown") val rsi14AvgDown:Double=0.0,
    @SerializedName("rsi14AvgUp") val rsiAvgUp:Double=0.0,
    @SerializedName("rsi20AvgDown") val rsiAvgDown:Double=0.0,
    @SerializedName("cpType") val cpType:String?="",
    @SerializedName("uaCode") val uaCode:String?="",
    @SerializedName("sspnFlag") val sspnFlag:String="",
    @SerializedName("rsi10AvgDown") val rsi10AvgDown:Double=0.0,
    @SerializedName("wk52High") val wkHigh:String?="",
    @SerializedName("tenDayLow") val tenDayLow:String?="",
    @SerializedName("currUnit") val currUnit:String?="",
    @SerializedName("stkPrice") val stkPrice:String="",
    @SerializedName("premium") val premium:String?="",
    @SerializedName("preCPrice") val preCPrice:String="",
    @SerializedName("rsi14") val rsi14:Double=0.0,
    @SerializedName("dividend") val dividend:String="",
    @SerializedName("issuedShare") val issuedShare:String="",
    @SerializedName("rsi10") val rsi10:Double=0.0,
    @SerializedName("vcmFlag") val vcmFlag:String="",
    @SerializedName("ma50") val ma50:Double=0.0,
    @SerializedName("rsi20AvgUp") val rsi20AvgUp:Double=0.0,
    @SerializedName("mthLow") val mthLow:String="",
    @SerializedName("ma20") val ma:Double=0.0,
    @SerializedName("cbbcCPrice") val cbbcCPrice:String="",
    @SerializedName("relatedStock") val relatedStock:String?="",
    @SerializedName("casFlag") val casFlag:String="",
    @SerializedName("maturity") val maturity:String?="",
    @SerializedName("lotSize") val lotSize:String="",
    @SerializedName("eps") val eps:String="",
    @SerializedName("spCode") val spCode:String="",
    @SerializedName("parentType") val parentType:String="",
    @SerializedName("cnvRatio") val cnvRatio:String="",
    @SerializedName("instType") val instType:String="",
    @SerializedName("gearing") val gearing:String="",
    @SerializedName("rsi10AvgUp") val rsi10AvgUp:Double=0.0,
    @SerializedName("mthHigh") val mthHigh:String="",
    @SerializedName("name") val name:String="",
    @SerializedName("rsi20") val rsi:Double=0.0,
    @SerializedName("nameChi") val nameChi:String="",
    @SerializedName("wk52Low") val wkLow:String=""
): Serializable
