/*
 * Holds A-share current-price fields as nullable strings. Each one defaults to "-", so an unset
 * value reads as a dash.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteAShareCurrentPrice(
	var open: String? = "-",
	var dyh: String? = "-",
	var dyl: String? = "-",
	var preCPrice: String? = "-",
	var tvr: String? = "-",
	var vol: String? = "-",
	var lotSize: String? = "-",
	var currCode: String? = "-",
	var admissionFee: String? = "-"
)
