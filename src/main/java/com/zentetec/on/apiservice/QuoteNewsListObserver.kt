/*
 * Relays each list of NewsList items from an RxJava stream to nextCallback, and completion and
 * errors to their callbacks, without changes.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.NewsList
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class QuoteNewsListObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<NewsList>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<NewsList>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // Registering the subscription in the shared composite lets MasterApiManager dispose it
        // along with its other requests.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<NewsList>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
