/*
 * doOnNext step that stores the received TechnicalAnalysisData on the shared QuoteStockDetail and
 * sets hasTechData true, undoing the reset IndexTechFetcher makes before its request.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexTechSaver(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (TechnicalAnalysisData) -> Unit {
    override fun invoke(data: TechnicalAnalysisData) {
        currentData.element.technicalAnalysisData = data
        currentData.element.hasTechData = true
        Observable.just(data)
    }

}
