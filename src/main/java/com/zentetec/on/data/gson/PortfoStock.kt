/*
 * Holds one portfolio position, with quote fields as strings and cost, held value and earnings as
 * doubles. Every constructor parameter has a default.
 */
package com.zentetec.on.data.gson

import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

data class PortfoStock(
    var code: String = "",
    var heldAmount: String = "",
    var averageInPrice: String = "",
    var name: String = "",
    var nameCn: String = "",
    var price: String = "",
    var priceChange: String = "",
    var pctPriceChange: String = "",
    var high: String = "",
    var low: String = "",
    var volume: String = "",
    var turnover: String = "",
    var cost: Double = 0.0,
    var heldValue: Double = 0.0,
    var earn: Double = 0.0,
    var earnPct: Double = 0.0,
    var isExpand: Boolean = false,
    var date:String="",
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it. Each instance starts
     * with its own empty list.
     */
    var indicatorList : ArrayList<QuoteIndicatorData.IndicatorItem> = arrayListOf<QuoteIndicatorData.IndicatorItem>()
    /**
     * Nullable but starts as an empty string, so readers must handle both cases.
     */
    var sspnFlag: String? = ""
}
