/*
 * Takes an IndicatorDataList only as a trigger, clears the memo flag and requests dividend memo
 * data from the configured memo host. Each response goes to StockDetailMemoMapper before being
 * passed downstream.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

internal class StockDetailMemoRequest(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockCode: String
) :

    (IndicatorDataList) -> ObservableSource<out ArrayList<DividendMemoData>?> {
    override fun invoke(it: IndicatorDataList): ObservableSource<out ArrayList<DividendMemoData>?> {
        currentData.element.hasMemoData = false
        // A request error becomes an empty list, so the mapper never runs and the reset above
        // stands. A null config or dividendMemoHost throws from invoke through the !!.
        return MasterApiService.Factory.create(IpConfigIns.getConfig()?.dividendMemoHost!!).getDividendMemoData()
            .doOnNext(StockDetailMemoMapper(currentData, stockCode))
            .onErrorResumeNext(Observable.just(ArrayList()))
    }
}
