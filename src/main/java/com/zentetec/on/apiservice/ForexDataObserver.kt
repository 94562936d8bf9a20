/*
 * Passes each ForexData value, the end of the stream and any error to the callbacks given at
 * construction.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ForexData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ForexDataObserver (
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ForexData) -> Unit,
    private val failure: (Throwable) -> Unit
    ) : Observer<ForexData> {
    override fun onComplete() = complete()

    /**
     * The manager's composite owns the disposable, so the manager decides when this subscription
     * is cancelled.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(forex: ForexData) = next(forex)

    override fun onError(throwable: Throwable) = failure(throwable)

}
