/*
 * Wraps the search entries as an ArrayList under the stock field.
 */
package com.zentetec.on.data.gson.oldData

import java.util.ArrayList

data class OldSearchStockList (
    val stock: ArrayList<OldSearchStock>
) {
}
