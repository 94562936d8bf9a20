/*
 * Chains the CBBC request after an earlier one by returning the shared CBBC observable for
 * whatever item arrives, so that each item it emits is collected into the shared list.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PopularStockListData
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

internal class CbbcResultMapper(
        private val cbbcResult: Observable<PopularStockListData>,
        private val popularStockList: Ref.ObjectRef<ArrayList<PopularStockListData>>) :
        (PopularStockListData) -> ObservableSource<out PopularStockListData> {
    /**
     * The incoming item is ignored, and each emission of cbbcResult passes through the collector
     * before going downstream.
     */
    override fun invoke(it: PopularStockListData): ObservableSource<out PopularStockListData> {
        return this.cbbcResult.doOnNext(CbbcStockCollector(this.popularStockList))
    }

}
