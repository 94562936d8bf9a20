/*
 * Holds one favorite stock entry: names, code, price, change, pct_change, update time, held amount
 * and average price, each as a string.
 */
package com.zentetec.on.data.gson.oldData

data class OldFavoriteStock (
    val chiName: String,
    val price: String,
    val stockHeldAmount: String,
    val engName: String,
    val change: String,
    val updatetime: String,
    val stockAverageInPrice: String,
    val code: String,
    val pct_change: String
) {
}
