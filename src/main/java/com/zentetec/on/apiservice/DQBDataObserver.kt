/*
 * Hands each emitted DQBData list, plus completion and errors, straight to the matching
 * constructor callback.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.DQBData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DQBDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<DQBData>) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<ArrayList<DQBData>> {
    override fun onComplete() = complete()

    /**
     * Adding the disposable to the manager's composite lets the manager cancel this subscription
     * along with its others.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(dqbData: ArrayList<DQBData>) = next(dqbData)

    override fun onError(throwable: Throwable) = failure(throwable)

}
