/*
 * Same shape as Rsi10: one mutable list of doubles, empty by default.
 */
package com.zentetec.on.data.gson

data class Rsi14(
    val values: MutableList<Double> = mutableListOf()
)
