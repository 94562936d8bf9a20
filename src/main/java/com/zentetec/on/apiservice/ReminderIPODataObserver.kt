/*
 * Forwards each ReminderData list from an RxJava stream to nextCallback and sends completion and
 * errors to their matching callbacks unchanged.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ReminderData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ReminderIPODataObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<ReminderData>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<ReminderData>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // The Disposable joins the manager's shared composite, so this request is disposed along
        // with the others that composite holds.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<ReminderData>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
