/*
 * Picks the dividend memo entry for one stock out of a downloaded list and stores it on the shared
 * holder; StockDetailMemoRequest runs it as its doOnNext step.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class StockDetailMemoMapper(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val stockCode: String
) :
    (ArrayList<DividendMemoData>?) -> Unit {

    override fun invoke(dividendMemoDataList: ArrayList<DividendMemoData>?) {
        // Because the flag is cleared first, a null, empty or non-matching list leaves hasMemoData
        // false. Only the first entry whose stockCode matches is stored.
        currentData.element.hasMemoData = false
        if (!dividendMemoDataList.isNullOrEmpty()) {
            dividendMemoDataList.firstOrNull { it.stockCode == stockCode }?.let {
                currentData.element.dividendMemoData = it
                currentData.element.hasMemoData = true
            }
        }
        Observable.just(dividendMemoDataList)
    }
}
