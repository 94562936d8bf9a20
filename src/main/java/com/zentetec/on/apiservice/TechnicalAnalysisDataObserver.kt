/*
 * Wraps the four Observer callbacks for TechnicalAnalysisData around caller lambdas, holding no
 * state itself; the Disposable is placed in manager.mCompositeDisposable when the stream starts.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.TechnicalAnalysisData

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TechnicalAnalysisDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (technicalAnalysisData: TechnicalAnalysisData) -> Unit,
    private val error: (e: Throwable) -> Unit
) : Observer<TechnicalAnalysisData> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: TechnicalAnalysisData) {
        next(t)
    }

    override fun onError(e: Throwable) {
        // Errors pass to error as-is, with no retry here.
        error(e)
    }
}
