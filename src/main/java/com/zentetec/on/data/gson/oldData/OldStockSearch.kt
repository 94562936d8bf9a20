/*
 * Nests the search stock list one level deeper, under the stockList field.
 */
package com.zentetec.on.data.gson.oldData

data class OldStockSearch (
    val stockList: OldSearchStockList
) {
}
