/*
 * Carries one quote row's display text. Only stockTag must be given, and icon alone can be
 * reassigned later.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

class QuoteADRData(
    val isADR: Boolean = false,
    val stockTag: String,
    val stockCode: String = "",
    val price: String = "",
    val change: String = "",
    val changePct: String = "",
    val different: String = "",
    var icon: Int = 0
)
