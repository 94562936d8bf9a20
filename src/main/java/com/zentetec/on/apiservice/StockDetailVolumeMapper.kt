/*
 * Computes the 15- and 30-value average volume from the tail of the chart's volume series. It
 * stores each result on genstockHk.daily as text formatted by FormatFactory.formatPriceValue with
 * 2 as its second argument. Each average is computed only when the series holds at least that many
 * values; otherwise the existing field is left as it was. A null or empty series changes nothing.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class StockDetailVolumeMapper(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) :

    (ChartM3Data?) -> Unit {

    override fun invoke(chartM3Data: ChartM3Data?) {
        val volDatas = chartM3Data?.vol?.values
        if (!volDatas.isNullOrEmpty()) {

            // Average of the latest 15 volume values
            if (volDatas.size >= 15) {
                var volValue15 = 0.0
                // Walks the last 15 indices from newest to oldest. With 20 values, that covers 19
                // down to 5.
                for (i in volDatas.size - 1 downTo volDatas.size - 15) {
                    // A null value adds 0.0 but still counts toward the divisor of 15.
                    val v = volDatas[i]?.toDouble() ?: 0.0
                    volValue15 += v
                }

                // For example, a sum of 1500000 gives 100000.0, and its string form is what
                // formatPriceValue receives.
                val avgVolValue15 = volValue15 / 15
                currentData.element.genstockHk.daily.volume15 =
                    FormatFactory.formatPriceValue(avgVolValue15.toString(), 2)
            }

            // Average of the latest 30 volume values
            if (volDatas.size >= 30) {
                var volValue30 = 0.0
                // Same walk over the last 30 indices. With exactly 30 values, it covers 29 down to
                // 0.
                for (k in volDatas.size - 1 downTo volDatas.size - 30) {
                    val v = volDatas[k]?.toDouble() ?: 0.0
                    volValue30 += v
                }

                val avgVolValue30 = volValue30 / 30
                currentData.element.genstockHk.daily.volume30 =
                    FormatFactory.formatPriceValue(avgVolValue30.toString(), 2)
            }
        }
        Observable.empty<Any>()
    }
}
