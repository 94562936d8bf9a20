/*
 * Adapts three callbacks to an RxJava String observer: each event goes straight to its callback,
 * and the subscription is added to the manager's composite disposable.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteStockPortfolioObserver(
    val complete: () -> Unit,
    val manager: MasterApiManager,
    val next: (String) -> Unit,
    val error: (Throwable) -> Unit
): Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }

}
