/*
 * Wraps the favorite stock entries as an ArrayList under the stock field.
 */
package com.zentetec.on.data.gson.oldData

import java.util.ArrayList

data class OldFavoriteStockList(
    val stock: ArrayList<OldFavoriteStock>
) {
}
