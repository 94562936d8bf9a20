/*
 * Holds four display strings that each default to empty, so any subset can be passed.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteShortPutBulkTradeData(
    val text1: String = "",
    val text2: String = "",
    val text3: String = "",
    val text4: String = ""
)
