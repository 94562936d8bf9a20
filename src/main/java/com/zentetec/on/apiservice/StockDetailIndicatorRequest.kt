/*
 * Returns an ObservableSource for a TechnicalAnalysisData value, which it ignores. Each call
 * clears the indicator flag, fetches the indicator list from the configured indicator host and
 * lets StockDetailIndicatorMapper fill the shared holder.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

internal class StockDetailIndicatorRequest(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockCode: String
) : (
TechnicalAnalysisData
) -> ObservableSource<out IndicatorDataList?> {

    override fun invoke(it: TechnicalAnalysisData): ObservableSource<out IndicatorDataList?> {
        currentData.element.hasIndicatorData = false
        // A request error becomes an empty IndicatorDataList, so the mapper is skipped and
        // hasIndicatorData stays false. A null config or indicatorHost makes the !! throw inside
        // invoke itself.
        return MasterApiService.Factory.create(IpConfigIns.getConfig()?.indicatorHost!!).getIndicatorList()
            .doOnNext(StockDetailIndicatorMapper(stockCode, currentData))
            .onErrorResumeNext(Observable.just(IndicatorDataList()))
    }
}
