/*
 * Adapts an RxJava Observer of SectorAllList to four plain callbacks: each emitted list goes to
 * next, a terminal event goes to complete or error, and the subscription is registered with the
 * manager.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.SectorAllList

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SectorAllNewsObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (sectorAllList: SectorAllList) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<SectorAllList> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: SectorAllList) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
