/*
 * Refreshes the activity's RSI chart. It first recalculates today's RSI values unless the chart
 * already has the newest data including today, then sets up the chart and its listener, updates
 * the text, and finally clears isLoadingRsiData.
 */
package com.zentetec.on.activity

/**
 * isIndex is a shared ref read on each call, so changes made after construction are seen.
 */
class RsiChartRefresh(private val isIndex: kotlin.jvm.internal.Ref.BooleanRef, private val activity: FullChartActivity) : () -> Unit {
    fun onInvoke() {
            val d = activity.run {
                // Last trade time, taken from the index quote or the HK stock quote depending on
                // isIndex.
                formatRealDate(if (isIndex.element) { genStockIndex.real.ltt } else { genstockHK.real.ltt })
            }
            // Recalculation happens when the data is not newest or does not include today.
            if (!activity.run {
                    isDataNewest(d) && isChartDataIncludeToday(d)
                }
            ) {
                if (isIndex.element) {
                    activity.run {
                        calculateTodayRsiData_Index()
                    }
                } else {
                    activity.run {
                        calculateTodayRsiData()
                    }
                }
            }
            activity.run {
                setRsiChart()
            }
            activity.run {
                setChartListener()
            }
            activity.run {
                // Index of the last price relative to stockFirstIndex: for example, 120 prices
                // with stockFirstIndex 20 gives 99.
                updateText(chartData.price.values.size - stockFirstIndex - 1)
            }
            activity.run {
                isLoadingRsiData = false
            }
        }

    override fun invoke() {
        onInvoke()
    }
}
