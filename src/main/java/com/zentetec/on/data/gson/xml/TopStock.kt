/*
 * Holds one stock entry. Every quote field is a String, and the name is a nested bilingual object.
 */
package com.zentetec.on.data.gson.xml

data class TopStock(
        val volume: String,
        val symbol: String,
        val high: String,
        val low: String,
        val price: String,
        val change: String,
        val name: TopStockName,
        val pct_change: String,
        val id: String,
        val turnover: String)
