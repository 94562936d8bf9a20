/*
 * Holds up and down percentage strings, both mutable and nullable, each defaulting to a dash.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuotePrediction18(var upPct: String? = "-",var downPct: String? = "-")
