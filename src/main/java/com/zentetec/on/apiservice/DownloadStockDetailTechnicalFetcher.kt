/*
 * Ignores the chart data it receives, clears the tech flag on the shared detail, and requests
 * technical analysis for the stock code, storing each result through the consumer.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.TechnicalAnalysisData
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref
import com.zentetec.on.data.gson.quote.QuoteStockDetail

class DownloadStockDetailTechnicalFetcher(
        private val currentData: Ref.ObjectRef<QuoteStockDetail>,
        private val stockCode: String
): (ChartD1Data) -> ObservableSource<out TechnicalAnalysisData> {
    override fun invoke(it: ChartD1Data): ObservableSource<out TechnicalAnalysisData> {
        currentData.element.hasTechData = false
        MasterApiService.create(IpConfigIns.config?.technicalAnalysisHost!!).run {
            return getTechnicalAnalysisData(stockCode)
                    .doOnNext(DownloadStockDetailTechnicalConsumer(currentData))
                    .onErrorResumeNext(Observable.just(TechnicalAnalysisData()))
        }
    }
}
