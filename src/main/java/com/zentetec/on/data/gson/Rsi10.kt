/*
 * Wraps mutable doubles; each instance defaults to its own empty list.
 */
package com.zentetec.on.data.gson

data class Rsi10(
    val values: MutableList<Double> = mutableListOf()
)
