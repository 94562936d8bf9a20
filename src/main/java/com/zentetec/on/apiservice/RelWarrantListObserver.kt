/*
 * Passes every list of QuoteRelWarrant emitted by an RxJava stream on to nextCallback, and
 * completion and any error to their own callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.quote.QuoteRelWarrant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RelWarrantListObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<QuoteRelWarrant>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<QuoteRelWarrant>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // The subscription is placed in MasterApiManager's shared composite, so disposing that
        // composite also stops this request.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<QuoteRelWarrant>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
