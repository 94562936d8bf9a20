/*
 * Tags each item it is given with stock type CBBC and appends it to the list held in the shared
 * reference.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PopularStockListData
import kotlin.jvm.internal.Ref

internal class CbbcStockCollector(private val popularStockList: Ref.ObjectRef<ArrayList<PopularStockListData>>) :
        (PopularStockListData) -> Unit {
    override fun invoke(it: PopularStockListData) {
        it.stockType = "CBBC"
        // The !! throws if element is still null, so the list must be set before any item arrives.
        this.popularStockList.element!!.add(it)
    }
}
