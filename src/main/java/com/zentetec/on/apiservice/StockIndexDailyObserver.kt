/*
 * Observer for GenStockIndex values that keeps no state beyond its callbacks; the manager holds
 * the Disposable, and under the RxJava contract only one of complete or error runs at the end.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.GenStockIndex

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockIndexDailyObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (genStockIndex: GenStockIndex) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<GenStockIndex> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: GenStockIndex) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
