/*
 * Logs a throwable's message at debug level under the chartError tag.
 */
package com.zentetec.on.activity

import com.zentetec.on.log.CLog

object DownloadChartDataErrorLogger3 : (Throwable) -> Unit {
    fun onInvoke(throwable: Throwable) {
        // Prepending an empty string makes a null message log as the text null.
        CLog.d("chartError", "" + throwable.message)
    }
    override fun invoke(throwable: Throwable) {
        onInvoke(throwable)
    }
}
