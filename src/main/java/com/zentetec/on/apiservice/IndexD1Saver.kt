/*
 * doOnNext step that stores the received chart data, which may be null, on the shared
 * QuoteStockDetail and marks hasChartD1Data true.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexD1Saver(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (ChartD1Data?) -> Unit {
    override fun invoke(data: ChartD1Data?) {
        currentData.element.chartData = data
        currentData.element.hasChartD1Data = true
        Observable.just(data)
    }

}
