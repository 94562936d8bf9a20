/*
 * Relays Top20StockData emissions to next, completion to complete and failures to error, and lets
 * manager.mCompositeDisposable hold the Disposable so the request lives in the manager's shared
 * collection.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Top20StockData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Top20DataListObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (top20StockDatas: Top20StockData) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<Top20StockData> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: Top20StockData) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
