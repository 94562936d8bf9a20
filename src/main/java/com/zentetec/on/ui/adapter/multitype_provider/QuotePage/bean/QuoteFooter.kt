/*
 * Holds a single footer string, which defaults to empty when omitted.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteFooter(val text: String = "")
