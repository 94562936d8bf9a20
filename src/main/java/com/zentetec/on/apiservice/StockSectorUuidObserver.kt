/*
 * Adapts an Observer<StockSector> to injected lambdas; the manager's mCompositeDisposable receives
 * the Disposable, and each StockSector goes to next unchanged until complete or error ends the
 * stream.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.quote.StockSector

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockSectorUuidObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (stockSector: StockSector) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<StockSector> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: StockSector) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
