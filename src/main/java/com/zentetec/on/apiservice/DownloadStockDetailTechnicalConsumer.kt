/*
 * Side-effect callback that stores each technical analysis result in the shared stock detail
 * holder and then marks it present by setting the tech data flag.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

class DownloadStockDetailTechnicalConsumer(private val currentData: Ref.ObjectRef<QuoteStockDetail>): (TechnicalAnalysisData) -> Unit {
    override fun invoke(data: TechnicalAnalysisData) {
        currentData.element.apply {
            technicalAnalysisData = data
        }
        currentData.element.hasTechData = true
        Observable.just(data)
    }
}
