/*
 * Sends each Prediction18Data emitted by an RxJava stream to nextCallback and passes completion
 * and errors to their callbacks unchanged.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Prediction18Data
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Prediction18DataObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (Prediction18Data) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<Prediction18Data> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // Storing the Disposable in the shared composite ties this stream to MasterApiManager's
        // disposal of all its requests.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: Prediction18Data) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
