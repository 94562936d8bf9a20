/*
 * Forwards indicator data from an RxJava stream unchanged to caller-supplied completion, next and
 * error callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.IndicatorDataList

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IndicatorListObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (IndicatorDataList) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<IndicatorDataList> {
    override fun onComplete() {
        complete()
    }

    /**
     * Adding the subscription to the manager's composite disposable lets the manager cancel this
     * request together with its others.
     */
    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(it: IndicatorDataList) {
        next(it)
    }

    override fun onError(e: Throwable) = error(e)
}
