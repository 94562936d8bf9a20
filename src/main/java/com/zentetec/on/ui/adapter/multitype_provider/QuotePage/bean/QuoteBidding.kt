/*
 * Pairs a type label with a mutable list of text entries.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

import java.util.ArrayList

data class QuoteBidding(
    val type: String,
    val textList: ArrayList<String>
)
