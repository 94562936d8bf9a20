/*
 * Holds one index quote with every value kept as a string. Because every property has a default,
 * Kotlin generates a no-argument constructor, which lets Gson leave "" for keys the JSON lacks.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class HSCEI (
    // 今日最高價
    @SerializedName("high")          val high        : String = "",
    // 昨日收盤
    @SerializedName("pc")            val pc          : String = "",
    // 今日最低價
    @SerializedName("low")          val low          : String = "",
    // 與昨日相比
    @SerializedName("difference")    val difference  : String = "",
    // 最後交易時錄
    @SerializedName("ltt")           val ltt         : String = "",
    // 現價
    @SerializedName("value")         val value       : String = "",
    // 成交額
    @SerializedName("turnover")      val turnover    : String = ""
)
