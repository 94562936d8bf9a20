package com.zentetec.on.activity

/**
 * The parallel stock list (js/related_stock.js, one pair a line, e.g. "00700 name=80700 name-R"):
 * for each code of a pair, the other stock's code and name, shown beside it on the quote page.
 */
class StockParallel(text: String) {
    val data: List<Item> = text.lines().filter { it.contains('=') }.flatMap { line ->
        val (left, right) = line.split('=', limit = 2)
        listOf(Item(left.trim().take(5), right.trim()), Item(right.trim().take(5), left.trim()))
    }

    class Item(val code: String, val parallelCode: String)
}
