/*
 * Adapts an RxJava stream of Overall lists to plain callbacks, passing each emitted list,
 * completion and any error straight through without changes.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PeerOverViewDataObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<Overall>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<Overall>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // Adding the Disposable to the manager's shared composite lets that composite dispose this
        // subscription together with every other one it holds.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<Overall>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
