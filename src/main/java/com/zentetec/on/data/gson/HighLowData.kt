/*
 * Gson model of a list of stock entries for a high/low quote view, in which each entry carries its
 * prices as raw strings along with an expand flag. Gson fills the annotated fields by key. tabType
 * and indicatorList have no annotation, so they map by field name, and because they are vars,
 * callers can attach a HighLowMainFragment tab and indicator items after parsing.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.fragment.HighLowMainFragment

/**
 * The count comes from a JSON key literally named "stockBeans.size", and Gson does not compute it
 * from the list.
 */
data class HighLowData(
    @SerializedName("stockBeans")
    val stockBeans: List<StockBean>,
    @SerializedName("stockBeans.size")
    val stockBeanssize: Int
) {
    /**
     * Price, change and volume fields stay as strings, so any arithmetic needs parsing by the
     * caller.
     */
    data class StockBean(
        @SerializedName("securityCode")
        val securityCode: String,
        @SerializedName("tenDayHigh")
        val tenDayHigh: String,
        @SerializedName("tenDayLow")
        val tenDayLow: String,
        @SerializedName("monthHigh")
        val monthHigh: String,
        @SerializedName("monthLow")
        val monthLow: String,
        @SerializedName("yearHigh")
        val yearHigh: String,
        @SerializedName("yearLow")
        val yearLow: String,
        @SerializedName("percentageChange")
        val percentageChange: String,
        @SerializedName("priceChange")
        val priceChange: String,
        @SerializedName("securityShortName")
        val securityShortName: String,
        @SerializedName("securityNameGCCS")
        val securityNameGCCS: String,
        @SerializedName("previousClosingPrice")
        val previousClosingPrice: String,
        @SerializedName("nominalPrice")
        val nominalPrice: String,
        @SerializedName("sharesTraded")
        val sharesTraded: String,
        @SerializedName("turnover")
        val turnover: String,
        @SerializedName("highPrice")
        val highPrice: String,
        @SerializedName("lowPrice")
        val lowPrice: String,
        @SerializedName("isExpand")
        var isExpand: Boolean,
        var tabType: HighLowMainFragment.HighLowType = HighLowMainFragment.HighLowType.HighDay,
        var indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>? = null
    )
}
