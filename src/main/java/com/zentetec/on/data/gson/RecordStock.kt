/*
 * Holds one stock quote as strings; only sspnFlag may be null.
 */
package com.zentetec.on.data.gson

import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

data class RecordStock(
    val code: String,
    val chi: String,
    val sChi: String,
    val eng: String,
    val price: String,
    val chg: String,
    val pct_chg: String,
    val pc: String,
    val open: String,
    val dyl: String,
    val dyh: String,
    val tvr: String,
    val vol: String,
    val date: String,
    val sspnFlag: String?
) {
    /**
     * Outside the constructor, so equals, hashCode and copy ignore it; a copy starts empty.
     */
    var indicatorList = arrayListOf<QuoteIndicatorData.IndicatorItem>()
}
