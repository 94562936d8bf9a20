/*
 * Relays a Top20Bnp stream to callbacks: each value to next, the end to complete or error, with
 * the subscription's Disposable kept in the manager's mCompositeDisposable.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Top20Bnp

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Top20BnpListObserver (
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (top20Bnps: Top20Bnp) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<Top20Bnp> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: Top20Bnp) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
