/*
 * Delivers each String emitted by the stream to next, which names it uuid, and ends with complete
 * or error; the Disposable joins manager.mCompositeDisposable on subscribe.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ShareSuffixObserver (
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (uuid: String) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<String> {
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
