/*
 * Delivers each list of Overall items, the completion and any error to the given callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ETFDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<Overall>) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<ArrayList<Overall>> {
    override fun onComplete() = complete()

    /**
     * The disposable is registered with the manager so this stream can be cancelled together with
     * the manager's other requests.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(listData: ArrayList<Overall>) = next(listData)

    override fun onError(throwable: Throwable) = failure(throwable)

}
