/*
 * Forwards each cookie string, completion and error to the given callbacks. It registers its
 * subscription with the manager's composite so the manager can dispose it.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CookieObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (String) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<String> {
    override fun onComplete() = complete()

    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(cookie: String) = next(cookie)

    override fun onError(throwable: Throwable) = failure(throwable)

}
