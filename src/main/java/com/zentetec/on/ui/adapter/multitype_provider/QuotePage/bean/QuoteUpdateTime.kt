/*
 * Immutable data holder for two text values, left and right.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteUpdateTime(
    val leftText: String = "",
    val rightText: String = ""
)
