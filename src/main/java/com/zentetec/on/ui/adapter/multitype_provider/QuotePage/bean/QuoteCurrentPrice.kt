/*
 * Holds current-price statistics plus up and down percentages as nullable strings, each defaulting
 * to "-".
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteCurrentPrice(
	var open: String? = "-",
	var dyh: String? = "-",
	var dyl: String? = "-",
	var preCPrice: String? = "-",
	var tvr: String? = "-",
	var vol: String? = "-",
	var upPct: String? = "-",
	var downPct: String? = "-"
)
