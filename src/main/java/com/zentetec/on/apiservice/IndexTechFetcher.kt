/*
 * Chain step that ignores the ChartD1Data it receives and requests technical analysis data for
 * stockIndex. It stores the result on the shared QuoteStockDetail through IndexTechSaver.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexTechFetcher(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockIndex: String
) : (ChartD1Data) -> Observable<TechnicalAnalysisData> {
    override fun invoke(it: ChartD1Data): Observable<TechnicalAnalysisData> {
        // Reset before the request so the flag is true only after a successful response reaches
        // IndexTechSaver.
        this.currentData.element.hasTechData = false
        // Requires a config with technicalAnalysisHost set. On error an empty
        // TechnicalAnalysisData goes downstream unsaved, since the fallback comes after doOnNext.
        return MasterApiService.create(IpConfigIns.getConfig()?.technicalAnalysisHost!!)
            .getTechnicalAnalysisData(this.stockIndex)
            .doOnNext(IndexTechSaver(this.currentData))
            .onErrorResumeNext(Observable.just(TechnicalAnalysisData()))
    }

}
