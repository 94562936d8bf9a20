/*
 * Takes each emitted list of PushShortJs and passes only its first element on to nextCallback,
 * while completion and errors go unchanged to their own callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PushShortJs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PushShortJsObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (PushShortJs) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<PushShortJs>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<PushShortJs>) {
        // An empty list produces no callback at all, and any elements after the first are ignored.
        if (t.isNotEmpty()) {
            nextCallback(t[0])
        }
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
