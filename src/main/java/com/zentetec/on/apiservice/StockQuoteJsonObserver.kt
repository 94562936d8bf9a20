/*
 * Forwards each Record to next and errors to error; on completion it calls complete with the
 * location fixed at construction, letting one handler tell apart the streams that end.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Record

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockQuoteJsonObserver(
    private val complete: (location: String) -> Unit,
    private val location: String,
    private val manager: MasterApiManager,
    private val next: (record: Record) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<Record> {
    override fun onComplete() {
        complete(location)
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: Record) {
        next (t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
