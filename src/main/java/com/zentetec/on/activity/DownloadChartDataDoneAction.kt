/*
 * Wraps an RxJava consumer as a no-argument function that, when called, emits a single true to it.
 */
package com.zentetec.on.activity

import io.reactivex.Observable

class DownloadChartDataDoneAction constructor(private val consumer: io.reactivex.functions.Consumer<Boolean>) : () -> Unit {
    fun onInvoke() {
        Observable.just(true).subscribe(consumer)
    }
    override fun invoke() {
        onInvoke()
    }
}
