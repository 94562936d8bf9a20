/*
 * Forwards the whole Retrofit Response for dividend notices, not just its body, so next can
 * inspect the status code and headers. Completion and errors go to their own callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.DividendNoticeData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

class DividendNoticeDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (Response<ArrayList<DividendNoticeData>>) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<Response<ArrayList<DividendNoticeData>>> {
    override fun onComplete() = complete()

    /**
     * The manager's composite tracks the subscription for later disposal.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(listDividend: Response<ArrayList<DividendNoticeData>>) =
        next(listDividend)

    override fun onError(throwable: Throwable) = failure(throwable)

}
