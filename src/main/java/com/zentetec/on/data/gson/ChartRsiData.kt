/*
 * Holds three RSI series, keyed in JSON by their property names.
 */
package com.zentetec.on.data.gson

data class ChartRsiData(
    val rsi20: Rsi20 = Rsi20(),
    val rsi14: Rsi14 = Rsi14(),
    val rsi10: Rsi10 = Rsi10()
)
