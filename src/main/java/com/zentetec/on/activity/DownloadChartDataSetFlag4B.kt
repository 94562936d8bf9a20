/*
 * Sets bit 4 in the downloadRequestCounter value held by the shared delegate, exactly as
 * DownloadChartDataSetFlag4A does.
 */
package com.zentetec.on.activity

import kotlin.properties.ReadWriteProperty

class DownloadChartDataSetFlag4B(private val downloadRequestCounterDelegate: ReadWriteProperty<Any?, Int>) : () -> Unit {
    fun onInvoke() {
        // Read-modify-write with a null receiver. OR makes repeat calls harmless: 3 becomes 7, and
        // 7 stays 7.
        downloadRequestCounterDelegate.setValue(
            null, FullChartActivity::downloadRequestCounter,
            downloadRequestCounterDelegate.getValue(
                null, FullChartActivity::downloadRequestCounter
            ) or 4
        )
    }
    override fun invoke() {
        onInvoke()
    }
}
