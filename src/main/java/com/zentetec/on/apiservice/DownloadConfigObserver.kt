/*
 * Wraps three no-argument callbacks as an RxJava String observer, dropping both each emitted value
 * and the error itself, and adds its subscription to the manager's composite disposable.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DownloadConfigObserver(
    val complete: () -> Unit,
    private val manager: MasterApiManager,
    val next: () -> Unit,
    val error: () -> Unit
): Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        next()
    }

    override fun onError(e: Throwable) {
        error()
    }
}
