/*
 * Bridges an Observable<GenstockHK> to lambdas: onNext passes each value to next, onComplete and
 * onError end it through complete or error, and onSubscribe registers with the manager.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.GenstockHK

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockDailyObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (genStockDaily: GenstockHK) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<GenstockHK> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: GenstockHK) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
