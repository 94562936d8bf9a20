/*
 * Hands each Overall list from an RxJava stream to nextCallback and relays completion and errors
 * to their own callbacks unchanged.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PeerStockDataByUUIDObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<Overall>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<Overall>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // The subscription joins MasterApiManager's shared composite, so disposing that composite
        // also ends this stream.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<Overall>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
