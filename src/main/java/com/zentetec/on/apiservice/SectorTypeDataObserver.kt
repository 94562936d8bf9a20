/*
 * Forwards RxJava events for a stream of ArrayList<SectorTypeData> to injected callbacks and
 * registers each subscription's Disposable with the shared manager.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.SectorTypeData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList

class SectorTypeDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<SectorTypeData>) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<ArrayList<SectorTypeData>> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<SectorTypeData>) {
        // Each emission is a whole list, passed to next without copying or filtering.
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
