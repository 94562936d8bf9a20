/*
 * Mutable search record of code and name strings plus three boolean flags, all defaulting to empty
 * or false.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

data class QuoteSearch(
    var code: String = "",
    var nameChi: String = "",
    var stop: Boolean = false,
    var szConnent: Boolean = false,
    var shConnent: Boolean = false
)
