/*
 * Describes the shape of an advert configuration JSON document so Gson can read it into immutable
 * Kotlin values: one root object holds five sections, each mapped to its own nested class. Every
 * property carries a @SerializedName equal to its name, so the JSON key stays fixed even if the
 * Kotlin property is renamed. The classes hold no logic and share no state; callers read flags,
 * colour strings, landing and tracking strings straight from the parsed tree. No constructor
 * parameter has a default value, so Gson's reflective adapter does not run the Kotlin constructor,
 * and a key absent from the JSON leaves its String or List field null and its Boolean false at
 * runtime.
 */
package com.zentetec.on.data.gson.config

import com.google.gson.annotations.SerializedName

/**
 * Root of the parsed document; each of its five properties is read from the same-named key, and a
 * whole section missing from the JSON arrives as null despite the non-null type, so reading any
 * field of it would throw.
 */
data class AdvertConfig(
    @SerializedName("recordCellAdvert")
    val recordCellAdvert: RecordCellAdvert,
    @SerializedName("radarCellAdvert")
    val radarCellAdvert: RadarCellAdvert,
    @SerializedName("top20Advert")
    val top20Advert: Top20Advert,
    @SerializedName("searchStockAdvert")
    val searchStockAdvert: SearchStockAdvert,
    @SerializedName("ubsAdvert")
    val ubsAdvert: UbsAdvert,
) {
    /**
     * Settings for the record cell advert: sponsor and advert colours, click and border strings,
     * two Boolean switches, and two Page groups read from the keys main and record.
     */
    data class RecordCellAdvert(
        @SerializedName("sponsorName")
        val sponsorName: String,
        @SerializedName("sponsorTextColor")
        val sponsorTextColor: String,
        @SerializedName("sponsorBGColor")
        val sponsorBGColor: String,
        @SerializedName("advert1TextColor")
        val advert1TextColor: String,
        @SerializedName("advert1BGColor")
        val advert1BGColor: String,
        @SerializedName("advert2TextColor")
        val advert2TextColor: String,
        @SerializedName("advert2BGColor")
        val advert2BGColor: String,
        @SerializedName("advertSeparateColor")
        val advertSeparateColor: String,
        @SerializedName("recordCellBorderColor")
        val recordCellBorderColor: String,
        @SerializedName("adClick")
        val adClick: String,
        @SerializedName("showCellAdvert")
        val showCellAdvert: Boolean,
        @SerializedName("inAppLanding")
        val inAppLanding: Boolean,
        @SerializedName("main")
        val main: Page,
        @SerializedName("record")
        val record: Page,
    ) {
        /**
         * One pair of warrant and CBBC landing strings plus a single tracking string;
         * RecordCellAdvert uses this shape twice, under main and under record, so changing it
         * changes both.
         */
        data class Page(
            @SerializedName("warrantLanding")
            val warrantLanding: String,
            @SerializedName("cbbcLanding")
            val cbbcLanding: String,
            @SerializedName("tracking")
            val tracking: String,
        )
    }

    /**
     * Shares its first twelve fields, with the same keys and types, with RecordCellAdvert, but
     * keeps landing and tracking flat, with separate tracking strings for warrant, CBBC and
     * inline. It adds text colours for call, put, bull, bear and inline plus an impression
     * tracking string. names and types are independent lists, and nothing here ties their lengths
     * or order together.
     */
    data class RadarCellAdvert(
        @SerializedName("sponsorName")
        val sponsorName: String,
        @SerializedName("sponsorTextColor")
        val sponsorTextColor: String,
        @SerializedName("sponsorBGColor")
        val sponsorBGColor: String,
        @SerializedName("advert1TextColor")
        val advert1TextColor: String,
        @SerializedName("advert1BGColor")
        val advert1BGColor: String,
        @SerializedName("advert2TextColor")
        val advert2TextColor: String,
        @SerializedName("advert2BGColor")
        val advert2BGColor: String,
        @SerializedName("advertSeparateColor")
        val advertSeparateColor: String,
        @SerializedName("recordCellBorderColor")
        val recordCellBorderColor: String,
        @SerializedName("adClick")
        val adClick: String,
        @SerializedName("showCellAdvert")
        val showCellAdvert: Boolean,
        @SerializedName("inAppLanding")
        val inAppLanding: Boolean,
        @SerializedName("warrantLanding")
        val warrantLanding: String,
        @SerializedName("warrantTracking")
        val warrantTracking: String,
        @SerializedName("cbbcLanding")
        val cbbcLanding: String,
        @SerializedName("cbbcTracking")
        val cbbcTracking: String,
        @SerializedName("inlineLanding")
        val inlineLanding: String,
        @SerializedName("inlineTracking")
        val inlineTracking: String,
        @SerializedName("names")
        val names: List<String>,
        @SerializedName("types")
        val types: List<String>,
        @SerializedName("callTextColor")
        val callTextColor: String,
        @SerializedName("putTextColor")
        val putTextColor: String,
        @SerializedName("bullTextColor")
        val bullTextColor: String,
        @SerializedName("bearTextColor")
        val bearTextColor: String,
        @SerializedName("inlineTextColor")
        val inlineTextColor: String,
        @SerializedName("impressionTracking")
        val impressionTracking: String,
    )

    /**
     * Holds a single nested object read from the key bnp.
     */
    data class Top20Advert(
        @SerializedName("bnp")
        val bnp: Bnp,
    ) {
        // An inline icon switch, the icon path string and the landing URL string.
        data class Bnp(
            @SerializedName("showInlineIcon")
            val showInlineIcon: Boolean,
            @SerializedName("inlineIconPath")
            val inlineIconPath: String,
            @SerializedName("landingUrl")
            val landingUrl: String,
        )
    }


    /**
     * Smallest section: one display switch, warrant and CBBC landing strings, one tracking string
     * shared by both, and a separate impression tracking string.
     */
    data class SearchStockAdvert(
        @SerializedName("showCellAdvert")
        val showCellAdvert: Boolean,
        @SerializedName("warrantLanding")
        val warrantLanding: String,
        @SerializedName("cbbcLanding")
        val cbbcLanding: String,
        @SerializedName("tracking")
        val tracking: String,
        @SerializedName("impressionTracking")
        val impressionTracking: String,
    )

    /**
     * Like RadarCellAdvert without the advert1 and advert2 colours, border, click, inline and list
     * fields; instead it has one advert background colour and separate colours for stock code and
     * stock text.
     */
    data class UbsAdvert(
        @SerializedName("sponsorName")
        val sponsorName: String,
        @SerializedName("sponsorTextColor")
        val sponsorTextColor: String,
        @SerializedName("sponsorBGColor")
        val sponsorBGColor: String,
        @SerializedName("advertStockCodeColor")
        val advertStockCodeColor: String,
        @SerializedName("advertStockTextColor")
        val advertStockTextColor: String,
        @SerializedName("advertBGColor")
        val advertBGColor: String,
        @SerializedName("advertSeparateColor")
        val advertSeparateColor: String,
        @SerializedName("showCellAdvert")
        val showCellAdvert: Boolean,
        @SerializedName("inAppLanding")
        val inAppLanding: Boolean,
        @SerializedName("warrantLanding")
        val warrantLanding: String,
        @SerializedName("warrantTracking")
        val warrantTracking: String,
        @SerializedName("cbbcLanding")
        val cbbcLanding: String,
        @SerializedName("cbbcTracking")
        val cbbcTracking: String,
        @SerializedName("callTextColor")
        val callTextColor: String,
        @SerializedName("putTextColor")
        val putTextColor: String,
        @SerializedName("bullTextColor")
        val bullTextColor: String,
        @SerializedName("bearTextColor")
        val bearTextColor: String,
        @SerializedName("impressionTracking")
        val impressionTracking: String,
    )
}
