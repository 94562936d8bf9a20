/*
 * Warrant row data with three unnamed numeric values; no field has a default.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteWarrantBean(
    var code: String,
    var publisher: String,
    var text3: Double,
    var text4: Double,
    var text5: Double,
    var isWarrant: Boolean
)
