/*
 * Immutable value holder pairing a tag and a text with a background color int.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteDetailSingle(
    val tag1: String,
    val text1: String,
    val backgroundColor: Int
)
