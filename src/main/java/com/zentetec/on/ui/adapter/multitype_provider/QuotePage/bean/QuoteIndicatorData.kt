/*
 * Wraps a mutable list of indicator items, each pairing an optional indicator type from the nested
 * enum with a date string.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

import java.util.ArrayList

data class QuoteIndicatorData(val indicatorList: ArrayList<IndicatorItem>) {

    /**
     * Both fields have defaults (null type, empty date), so an item can be built with no
     * arguments.
     */
    data class IndicatorItem(
        val indicatorType: IndicatorType? = null,
        val date: String = ""
    )

    enum class IndicatorType {
        TYPE_HIGH10,
        TYPE_LOW10,
        TYPE_MONTH_HIGH,
        TYPE_MONTH_LOW,
        TYPE_WEEK52_HIGH,
        TYPE_WEEK52_LOW,
        TYPE_DIV,
        TYPE_EXDATE,
        TYPE_NOTICE,
        TYPE_RSI_SELL,
        TYPE_RSI_BUY,
        TYPE_GOLDEN_CROSS,
        TYPE_DEATH_CROSS,
        TYPE_NOTICE_STOP
    }
}
