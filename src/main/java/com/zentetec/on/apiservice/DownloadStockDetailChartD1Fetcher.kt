/*
 * Chart step of a stock detail chain: it ignores the given server time, clears the chart flag on
 * the shared detail, queries the chart host for the stock, and stores each reply through the
 * consumer. If the request fails, it parses bundled default chart data from assets, stores it the
 * same way and emits it, so the chain continues with data.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.ServerTime
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

class DownloadStockDetailChartD1Fetcher(
        private val currentData: Ref.ObjectRef<QuoteStockDetail>,
        private val stockCode: String,
        private val location: String
): (ServerTime) -> ObservableSource<out ChartD1Data> {
    override fun invoke(it: ServerTime): ObservableSource<out ChartD1Data> {
        // The flag is reset first so that it turns true only once this request's data, real or
        // fallback, has been stored.
        currentData.element.hasChartD1Data = false
        MasterApiService.create(IpConfigIns.config?.chartHost!!).run {
            return getStockChatD1(
                    stockCode,
                    if(location.isNotBlank()) "/${location}" else "")
                    .doOnNext(DownloadStockDetailChartD1Consumer(currentData))
                    .onErrorResumeNext { t: Throwable ->
                        // Fall back to the bundled default chart data
                        Gson().fromJson(App.instance.getStringFromAssets("default_chart_data_price_d1.json"), ChartD1Data::class.java)
                                .let {
                                    currentData.element.run {
                                        chartData = it
                                        hasChartD1Data = true
                                    }
                                    Observable.just(it)
                                }
                    }
        }
    }

}
