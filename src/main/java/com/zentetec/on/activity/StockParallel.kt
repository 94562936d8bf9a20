package com.zentetec.on.activity

/**
 * The parallel stock list (js/related_stock.js): each stock's code and the parallel stock shown
 * beside it on the quote page.
 */
data class StockParallel(val data: List<Item> = listOf()) {
    data class Item(val code: String = "", val parallelCode: String = "")
}
