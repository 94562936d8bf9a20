/*
 * Relays each HighLowData value, completion and error to the given callbacks, and records its
 * subscription in the manager's composite.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.HighLowData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HighLowDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (HighLowData) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<HighLowData> {
    override fun onComplete() = complete()

    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(hc: HighLowData) = next(hc)

    /**
     * RxJava ends a stream with either onComplete or onError, so complete and failure never both
     * run for one subscription.
     */
    override fun onError(throwable: Throwable) = failure(throwable)

}
