/*
 * Forwards each full chart data object, the completion and any error directly to the matching
 * callbacks.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartFullData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FullChartDataObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ChartFullData) -> Unit,
    private val failure: (Throwable) -> Unit
) : Observer<ChartFullData> {
    override fun onComplete() = complete()

    /**
     * Registering with the manager's composite lets the manager dispose this chart request along
     * with its others.
     */
    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(chartData: ChartFullData) = next(chartData)

    override fun onError(throwable: Throwable) = failure(throwable)

}
