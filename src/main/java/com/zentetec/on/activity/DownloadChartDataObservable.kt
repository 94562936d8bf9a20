/*
 * Int property delegate that, after each assignment, checks for the value 7. When it sees 7, it
 * brings the activity's chart up to today for translatedStockCode and then emits true to the
 * consumer.
 */
package com.zentetec.on.activity

import io.reactivex.Observable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DownloadChartDataObservable(initialValue: Int,
                                  private val activity: FullChartActivity,
                                  private val translatedStockCode: String,
                                  private val consumer: io.reactivex.functions.Consumer<Boolean>)
    : ObservableProperty<Int>(initialValue) {

    fun onChange(newValue: Int){
        // 7 means all three download flags (1, 2 and 4) are set
        if ( newValue == 7 ) {
            // Latest chart date, looked up as an index or a stock depending on
            // translatedStockCode.
            val d = activity.run {
                getChartLatestDate(isIndex(translatedStockCode))
            }
            with(activity) {
                // Newest data that lacks today gets today's data appended; data that is not newest
                // gets today's data calculated instead.
                if ( isDataNewest(d) ) {
                    if ( !isChartDataIncludeToday(d) ) {
                        updateChartWithAddingTodayData(translatedStockCode)
                    }
                } else {
                    updateChartWithCalculateTodayData(translatedStockCode)
                }
            }
            // Emitted on every pass that reaches 7, whichever update branch ran.
            Observable.just(true).subscribe(consumer)
        }
    }

    /**
     * Runs after every set, so assigning 7 again repeats the whole update.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        onChange(newValue)
    }
}
