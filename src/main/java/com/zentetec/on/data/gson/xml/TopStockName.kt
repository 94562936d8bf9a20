/*
 * Pairs a stock's Chinese and English names as non-null strings.
 */
package com.zentetec.on.data.gson.xml

data class TopStockName(val chinese: String, val english: String)
