/*
 * Passes lists of StockIndexData from an RxJava stream to the next callback, reports the end
 * through complete or error, and registers each subscription in manager.mCompositeDisposable.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.StockIndexData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList

class StockIndexObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (marketIndexes: ArrayList<StockIndexData>) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<ArrayList<StockIndexData>> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<StockIndexData>) {
        // The list reaches next exactly as emitted, with no copy.
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
