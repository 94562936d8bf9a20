/*
 * Finds the dividend notice for one stock in a Retrofit response and records it on the shared
 * holder; StockDetailNoticeRequest runs it as its doOnNext step.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class StockDetailNoticeMapper(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockCode: String
) :
    (Response<ArrayList<DividendNoticeData>>) -> Unit {

    override fun invoke(response: Response<ArrayList<DividendNoticeData>>) {
        currentData.element.hasNoticeData = false
        // Retrofit's body() is null for a non-2xx response, and isNullOrEmpty treats that the same
        // as an empty list.
        val dividendNoticeDataList = response.body()
        if (!dividendNoticeDataList.isNullOrEmpty()) {

            for (temp in dividendNoticeDataList) {
                if (temp.stockCode == stockCode) {
                    currentData.element.dividendNoticeData = temp
                    currentData.element.hasNoticeData = true
                    // Stops at the first match, so later entries with the same code are ignored.
                    break
                }
            }
        }
        Observable.just(response)
    }
}
