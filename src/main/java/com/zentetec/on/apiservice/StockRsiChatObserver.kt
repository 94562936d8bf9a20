/*
 * Sends each ChartRsiData emitted by the stream to next, ends with complete or error, and on
 * subscribe adds the Disposable to manager.mCompositeDisposable so the manager tracks it.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartRsiData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockRsiChatObserver (
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (chartRsiData: ChartRsiData) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<ChartRsiData> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ChartRsiData) {
        next (t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
