/*
 * Chain step that ignores the incoming ServerTime and requests getStockChatD1 data for stockIndex
 * from the chart host. It stores the result on the shared QuoteStockDetail through IndexD1Saver,
 * and on failure emits an empty ChartD1Data so later steps still run.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.ServerTime
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class IndexD1Fetcher(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockIndex: String,
    private val location: String
) : (ServerTime) -> Observable<ChartD1Data> {
    override fun invoke(it: ServerTime): Observable<ChartD1Data> {
        // Cleared before the request so the flag stays false when the request fails, because only
        // IndexD1Saver sets it back to true.
        this.currentData.element.hasChartD1Data = false
        // Requires a config with chartHost, or the !! throws. A non-blank location is sent as
        // "/HK" for "HK", and a blank one as no suffix; the error fallback comes after doOnNext,
        // so it is never saved.
        return MasterApiService.create(IpConfigIns.getConfig()?.chartHost!!)
            .getStockChatD1(this.stockIndex, this.location.takeIf { it.isNotBlank() }?.run { "/$location" } ?: "")
            .doOnNext(IndexD1Saver(this.currentData))
            .onErrorResumeNext(Function<Throwable, ObservableSource<out ChartD1Data>> { Observable.just(ChartD1Data()) })
    }
}
