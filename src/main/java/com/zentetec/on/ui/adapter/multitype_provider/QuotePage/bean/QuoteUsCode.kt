/*
 * Mutable quote row fields; every string defaults to a dash, icon to zero.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteUsCode(
    var tag: String ="-",
    var price: String = "-",
    var change: String = "-",
    var changePct: String = "-",
    var stockCode: String = "-",
    var icon: Int = 0
)
