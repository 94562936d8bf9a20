/*
 * Holds one stock row as strings; only code can be reassigned after construction.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

class ContentMainPageHotStockItem(
    var code: String,
    val name: String,
    val price: String,
    val change: String,
    val pctChange: String
)
