/*
 * RxJava observer that forwards each AHShareData item, any error and completion to the callbacks
 * it was given. On subscribe it adds its Disposable to the manager's mCompositeDisposable, so
 * disposing that composite cancels the stream.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.AHShareData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AhShareDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (AHShareData) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<AHShareData> {

    override fun onComplete() {
        this.complete.invoke()
    }

    override fun onSubscribe(d: Disposable) {
        this.manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: AHShareData) {
        this.next.invoke(t)
    }

    override fun onError(e: Throwable) {
        this.error.invoke(e)
    }

}
