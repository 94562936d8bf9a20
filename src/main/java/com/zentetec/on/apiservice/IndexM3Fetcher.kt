/*
 * Chain step that ignores the TechnicalAnalysisData it receives and requests getStockChatM3 data
 * for stockIndex. IndexVolumeCalculator then writes the volume averages into the shared
 * QuoteStockDetail.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexM3Fetcher(
    private val stockIndex: String,
    private val location: String,
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (TechnicalAnalysisData) -> Observable<ChartM3Data> {


    override fun invoke(it: TechnicalAnalysisData): Observable<ChartM3Data> {

        // Requires IpConfigIns to hold a config with chartHost set; the !! throws otherwise.
        val master = MasterApiService.create(IpConfigIns.getConfig()?.chartHost!!)
        // A failed request becomes an empty stream, so the chain completes without any ChartM3Data
        // emission.
        return master.getStockChatM3(this.stockIndex,
            this.location.takeIf { it.isNotBlank() }?.run { "/$location" } ?: "")
            .doOnNext(IndexVolumeCalculator(currentData))
            .onErrorResumeNext(Observable.empty())
    }
}
