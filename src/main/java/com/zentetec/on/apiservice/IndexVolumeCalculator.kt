/*
 * doOnNext step that averages the most recent 15 and 30 entries of the ChartM3Data volume series.
 * It writes each average through FormatFactory.formatPriceValue with 2 into the shared
 * QuoteStockDetail's daily volume15 and volume30. Each average is computed only when the series is
 * long enough, and null data, a null vol or too few values leave the old fields as they were.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexVolumeCalculator(
    private val currentData: Ref.ObjectRef<QuoteStockDetail>
) : (ChartM3Data?) -> Unit {

    override fun invoke(data: ChartM3Data?) {
        data?.vol?.let { vol ->

            if (vol.values.isNotEmpty()) {

                // Requires at least 15 values.
                if (vol.values.size >= 15) {

                    vol.values.let {

                        // Walks the last 15 indices from the newest backward; with 20 values it
                        // sums indices 19 down to 5.
                        var totalVoL15 = 0.0
                        (it.size - 1 downTo (it.size - 15)).forEach { index ->
                            val aVal = it[index]
                            // Null entries are skipped but the divisor stays 15, so 14 values
                            // summing to 300 plus one null still give 20.0.
                            aVal?.let { value ->
                                totalVoL15 += value.toDouble()
                            }
                        }
                        val average15 = (totalVoL15 / 15).toString()
                        currentData.element.genstockHk.daily.volume15 = FormatFactory.formatPriceValue(average15, 2)
                    }
                }

                // Requires at least 30 values.
                if (vol.values.size >= 30) {

                    vol.values.let {
                        // Same backward walk over the last 30 indices; a series of 20 values gets
                        // volume15 but not volume30.
                        var totalVoL30 = 0.0

                        (it.size - 1 downTo (it.size - 30)).forEach { index ->
                            val aVal = it[index]
                            aVal?.let { value ->
                                totalVoL30 += value.toDouble()
                            }
                        }
                        val average30 = (totalVoL30 / 30).toString()
                        currentData.element.genstockHk.daily.volume30 = FormatFactory.formatPriceValue(average30, 2)
                    }
                }
            }
        }
        Observable.empty<Any>()
    }
}
