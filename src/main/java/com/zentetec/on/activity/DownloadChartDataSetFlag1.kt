/*
 * Sets bit 1 in the downloadRequestCounter value held by the shared delegate and leaves the other
 * bits unchanged.
 */
package com.zentetec.on.activity

import kotlin.properties.ReadWriteProperty

class DownloadChartDataSetFlag1(private val downloadRequestCounterDelegate: ReadWriteProperty<Any?, Int>) : () -> Unit {
    fun onInvoke() {
        // Read-modify-write with a null receiver. OR makes repeat calls harmless: 6 becomes 7, and
        // 7 stays 7.
        downloadRequestCounterDelegate.setValue(
            null, FullChartActivity::downloadRequestCounter,
            downloadRequestCounterDelegate.getValue(
                null, FullChartActivity::downloadRequestCounter
            ) or 1
        )
    }
    override fun invoke() {
        onInvoke()
    }
}
