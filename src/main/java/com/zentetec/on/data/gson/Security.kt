/*
 * Holds one security's quote fields, all as Strings; with no SerializedName annotations, Gson
 * would match JSON keys to the property names.
 */
package com.zentetec.on.data.gson

data class Security(
    val no: String,
    val name: String,
    val np: String,
    val preCPrice: String,
    val change: String,
    val changePercentage: String,
    val highest: String,
    val lowest: String,
    val opening: String,
    val volume: String,
    val turnover: String,
    val pe: String,
)
