/*
 * Stock detail counterpart of the index M3 step. The chart host is reached with an optional
 * location suffix, and a failed request is replaced by an empty stream, so the chain completes
 * without emitting instead of erroring.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Chain step that ignores the dividend response and fetches getStockChatM3 data, storing it into
 * currentData through StockDetailVolumeMapper.
 */
internal class StockDetailM3Fetcher(
    private val stockCode: String,
    private val location: String,
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (Response<ArrayList<DividendNoticeData>>) -> Observable<ChartM3Data> {
    override fun invoke(it: Response<ArrayList<DividendNoticeData>>): Observable<ChartM3Data> {
        // Requires a config with chartHost, or the !! throws. A location such as "HK" is sent as
        // "/HK", and a blank one as no suffix.
        return MasterApiService.create(IpConfigIns.getConfig()?.chartHost!!)
            .getStockChatM3(stockCode, location.takeIf { it.isNotBlank() }?.run { "/$location" } ?: "")
            .doOnNext(StockDetailVolumeMapper(currentData))
            .onErrorResumeNext(Observable.empty())
    }
}
