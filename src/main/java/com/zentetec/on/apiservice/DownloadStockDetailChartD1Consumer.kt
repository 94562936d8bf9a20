/*
 * Side-effect callback that stores each chart data item in the shared stock detail holder and then
 * sets its chart flag, so later readers of the holder see both together.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

class DownloadStockDetailChartD1Consumer(private val currentData: Ref.ObjectRef<QuoteStockDetail>) : (ChartD1Data) -> Unit {
    override fun invoke(data: ChartD1Data) {
        currentData.element.chartData = data
        currentData.element.hasChartD1Data = true
        Observable.just(data)
    }

}
