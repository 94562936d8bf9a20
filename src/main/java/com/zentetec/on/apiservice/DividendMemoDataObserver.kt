/*
 * Relays each dividend memo list, completion and error to the callbacks supplied at construction.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.DividendMemoData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DividendMemoDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<DividendMemoData>) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<ArrayList<DividendMemoData>> {
    override fun onComplete() = complete()

    /**
     * The subscription is kept in the manager's composite, so disposing that composite also stops
     * this stream and its callbacks.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(dividendMemo: ArrayList<DividendMemoData>) = next(dividendMemo)

    override fun onError(throwable: Throwable) = failure(throwable)

}
