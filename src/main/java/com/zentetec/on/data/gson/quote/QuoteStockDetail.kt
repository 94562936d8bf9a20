/*
 * Gathers the sections of one stock's detail view into a single mutable holder. Most sections
 * start as an empty default object, and five boolean flags all start false.
 */
package com.zentetec.on.data.gson.quote

import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

class QuoteStockDetail {
    var genstockHk = GenstockHK()

    /**
     * The flags are plain fields; assigning a data object below does not change any of them.
     */
    var hasIndicatorData = false
    var hasMemoData = false
    var hasChartD1Data = false
    var hasNoticeData = false
    var hasTechData = false

    var technicalAnalysisData = TechnicalAnalysisData()
    /**
     * Starts as an empty mutable list, ready to be appended to.
     */
    var indicatorListData = arrayListOf<QuoteIndicatorData.IndicatorItem>()
    var dividendMemoData = DividendMemoData()
    var dividendNoticeData = DividendNoticeData()
    var genstockIndex = GenStockIndex()
    /**
     * Unlike the other sections, chart data has no default object and stays null until assigned.
     */
    var chartData: ChartD1Data? = null
}
