/*
 * Takes the memo list from the previous step only as a trigger, clears hasNoticeData and fetches
 * dividend notices from the configured notice host. StockDetailNoticeMapper then fills the holder
 * from each Response.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class StockDetailNoticeRequest(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockCode: String
) :
    (ArrayList<DividendMemoData>) -> ObservableSource<out Response<ArrayList<DividendNoticeData>>> {
    override fun invoke(it: ArrayList<DividendMemoData>): ObservableSource<out Response<ArrayList<DividendNoticeData>>> {
        currentData.element.hasNoticeData = false
        // A thrown error is replaced by a successful Response wrapping an empty list, so
        // downstream always gets a Response. An HTTP error status is still delivered as a Response
        // rather than an error, and it reaches the mapper with a null body.
        return MasterApiService.Factory.create(IpConfigIns.getConfig()?.dividendNoticeHost!!).getDividendNoticeData()
            .doOnNext(StockDetailNoticeMapper(currentData, stockCode))
            .onErrorResumeNext(Observable.just(Response.success(ArrayList())))
    }
}
