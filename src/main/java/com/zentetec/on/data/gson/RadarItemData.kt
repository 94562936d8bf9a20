/*
 * Pairs a stock's code, name and techId with either a text colour index or a list of indicator
 * items, depending on which constructor builds it.
 */
package com.zentetec.on.data.gson

import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

import java.util.ArrayList

class RadarItemData {
    lateinit var stockCode: String
    lateinit var stockName: String
    lateinit var techId : String
    var textColorIdx: Int = 0
    /**
     * The first constructor leaves this null. The second sets it but leaves textColorIdx at its
     * default of 0.
     */
    var indicators: ArrayList<QuoteIndicatorData.IndicatorItem>? = null

    constructor(
        _stockCode: String,
        _stockName: String,
        _techId: String,
        _textColorIdx: Int
    ) {
        stockCode = _stockCode
        stockName = _stockName
        techId = _techId
        textColorIdx = _textColorIdx
    }

    constructor(
        _stockCode: String,
        _stockName: String,
        _techId: String,
        _indicators: ArrayList<QuoteIndicatorData.IndicatorItem>
    ) {
        stockCode = _stockCode
        stockName = _stockName
        techId = _techId
        indicators = _indicators
    }
}
