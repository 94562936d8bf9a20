/*
 * Routes a SectorAllList stream into caller-supplied lambdas; onSubscribe stores the Disposable in
 * manager.mCompositeDisposable, so the subscription's lifetime is held by that shared collection
 * rather than by this observer.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.SectorAllList

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SectorNewsByUuidObserver (
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (sectorAllList: SectorAllList) -> Unit,
    private val error: (Throwable) -> Unit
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
