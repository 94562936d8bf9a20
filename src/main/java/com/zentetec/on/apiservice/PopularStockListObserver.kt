/*
 * Connects an RxJava stream of PopularStockListData to callbacks, handing over each result,
 * completion and any error as they arrive.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PopularStockListData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PopularStockListObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (PopularStockListData) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<PopularStockListData> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // The Disposable is kept in MasterApiManager's shared composite, so it can be disposed
        // together with that manager's other requests.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: PopularStockListData) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
