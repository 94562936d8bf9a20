/*
 * Holds held amount and average price as strings, plus cost, earn and text color that default to
 * zero; as a plain class, equality is by identity.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

class QuoteHoldingStock(
    val heldAmount: String,
    val averageInPrice: String,
    val cost: Double = 0.0,
    val earn: Double = 0.0,
    val textColor: Int = 0,
)
