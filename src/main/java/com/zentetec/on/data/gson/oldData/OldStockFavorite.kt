/*
 * Nests the favorite stock list one level deeper, under the stockList field.
 */
package com.zentetec.on.data.gson.oldData

data class OldStockFavorite (
    val stockList: OldFavoriteStockList
) {
}
