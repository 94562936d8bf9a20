/*
 * Final observer of the stock detail chain: each ChartM3Data emission only triggers the next
 * callback. On completion it hands the server time and QuoteStockDetail built up by earlier steps
 * to the complete callback, and it registers its subscription with the manager's composite for
 * disposal.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class StockDetailObserver(
    private val complete: (String, QuoteStockDetail) -> Unit,
    private val serverTime: Ref.ObjectRef<String>,
    private val currentData: Ref.ObjectRef<QuoteStockDetail>,
    private val manager: MasterApiManager,
    private val next: () -> Unit,
    private val error: () -> Unit
) : Observer<ChartM3Data> {

    override fun onComplete() {
        // Passes the Ref contents as they stand at completion, after every earlier doOnNext has
        // written into them.
        this.complete.invoke(this.serverTime.element, this.currentData.element)
    }

    override fun onSubscribe(d: Disposable) {
        this.manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ChartM3Data) {
        this.next.invoke()
    }

    override fun onError(e: Throwable) {
        // The Throwable is not forwarded to the error callback.
        this.error.invoke()
    }

}
