/*
 * Holds a mutable list of doubles, a fresh empty one by default.
 */
package com.zentetec.on.data.gson

data class Rsi20(
    val values: MutableList<Double> = mutableListOf()
)
