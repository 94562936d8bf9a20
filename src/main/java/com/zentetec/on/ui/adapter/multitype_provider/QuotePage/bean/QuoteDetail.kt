/*
 * Describes one row of two tag/text pairs with a background color. hasMidDivider defaults to true.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteDetail(
	val tag1: String,
	val text1: String,
	val tag2: String,
	val text2: String,
	val backgroundColor: Int,
	val hasMidDivider: Boolean = true
)
