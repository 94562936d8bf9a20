/*
 * Passes US receipt data, errors and completion straight to the given callbacks, and adds the
 * subscription to the manager's composite disposable so it can be cancelled with the others.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.UsReceiptData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class UsReceiptObserver(private val complete: () -> Unit,
                                 private val manager: MasterApiManager,
                                 private val next: (UsReceiptData) -> Unit,
                                 private val error: (Throwable) -> Unit) :
        Observer<UsReceiptData> {
    override fun onComplete() {
        this.complete.invoke()
    }

    override fun onSubscribe(d: Disposable) {
        this.manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: UsReceiptData) {
        this.next.invoke(t)
    }

    /**
     * Errors reach only the error callback, and complete is not called after a failure.
     */
    override fun onError(e: Throwable) {
        this.error.invoke(e)
    }

}
