/*
 * Maps a JSON payload of indicator lists into Kotlin objects through Gson. The top level holds
 * daily signal lists, lists of high and low strings under real, and dividend, ex-date and notice
 * entries. Every constructor parameter has a default, so Kotlin generates a no-argument
 * constructor. Gson builds each instance through it and fills only the keys present, so absent
 * keys keep these defaults. The types are plain values with no shared state or required call
 * order.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class IndicatorDataList(
    @SerializedName("daily")
    val daily: Daily = Daily(),
    @SerializedName("real")
    val real: Real = Real(),
    @SerializedName("div")
    val div: List<Div> = listOf(),
    @SerializedName("exDate")
    val exDate: List<ExDate> = listOf(),
    @SerializedName("notice")
    val notice: List<Notice> = listOf()
){
    /**
     * Absent string keys fall back to "-", so a displayed entry shows a dash rather than blank
     * text.
     */
    data class Notice(
        @SerializedName("code")
        val code: String = "-",
        @SerializedName("name")
        val name: String = "-",
        @SerializedName("meetingDate")
        val meetingDate: String = "-"
    )

    data class Div(
        @SerializedName("code")
        val code: String = "-",
        @SerializedName("name")
        val name: String = "-",
        @SerializedName("divDate")
        val divDate: String = "-"
    )

    /**
     * Each list holds raw strings that nothing here parses, and a missing key yields an empty
     * list.
     */
    data class Real(
        @SerializedName("yearHigh")
        val yearHigh: List<String> = listOf(),
        @SerializedName("yearLow")
        val yearLow: List<String> = listOf(),
        @SerializedName("monthHigh")
        val monthHigh: List<String> = listOf(),
        @SerializedName("monthLow")
        val monthLow: List<String> = listOf(),
        @SerializedName("tenDayHigh")
        val tenDayHigh: List<String> = listOf(),
        @SerializedName("tenDayLow")
        val tenDayLow: List<String> = listOf(),
    )

    /**
     * The RSI keys are capitalized in JSON, so renaming these properties is harmless only while
     * the annotation values stay unchanged.
     */
    data class Daily(
        @SerializedName("lastUpdateDate")
        val lastUpdateDate: String = "-",
        @SerializedName("goldenCross")
        val goldenCross: List<GoldenCros> = listOf(),
        @SerializedName("deathCross")
        val deathCross: List<DeathCros> = listOf(),
        @SerializedName("RSIOverBought")
        val rsiOverBought: List<RSIOverBought> = listOf(),
        @SerializedName("RSIOverSold")
        val rsiOverSold: List<RSIOverSold> = listOf()
    ) {
        /**
         * These four cross and RSI classes share the same three fields but are distinct types, so
         * a list of one cannot be passed where another is expected.
         */
        data class GoldenCros(
            @SerializedName("code")
            val code: String = "-",
            @SerializedName("type")
            val type: String = "-",
            @SerializedName("name")
            val name: String = "-"
        )

        data class RSIOverBought(
            @SerializedName("code")
            val code: String = "-",
            @SerializedName("type")
            val type: String = "-",
            @SerializedName("name")
            val name: String = "-"
        )

        data class DeathCros(
            @SerializedName("code")
            val code: String = "-",
            @SerializedName("type")
            val type: String = "-",
            @SerializedName("name")
            val name: String = "-"
        )

        data class RSIOverSold(
            @SerializedName("code")
            val code: String = "-",
            @SerializedName("type")
            val type: String = "-",
            @SerializedName("name")
            val name: String = "-"
        )
    }

    /**
     * This has the same shape as Div except that the date is read from the exDate key.
     */
    data class ExDate(
        @SerializedName("code")
        val code: String = "-",
        @SerializedName("name")
        val name: String = "-",
        @SerializedName("exDate")
        val exDate: String = "-"
    )
}
