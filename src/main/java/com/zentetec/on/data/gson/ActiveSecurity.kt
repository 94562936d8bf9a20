/*
 * Holds one security's quote values as eleven non-null strings with no defaults, so every one must
 * be supplied.
 */
package com.zentetec.on.data.gson

data class ActiveSecurity(
    val no: String,
    val name: String,
    val np: String,
    val preCPrice: String,
    val change: String,
    val highest: String,
    val lowest: String,
    val opening: String,
    val volume: String,
    val turnover: String,
    val pe: String
)
