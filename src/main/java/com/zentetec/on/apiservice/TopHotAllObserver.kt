/*
 * Watches the combined popular-stock stream but reports the shared list that the warrant and CBBC
 * collectors fill rather than the item itself. Both completion and failure end in the complete
 * callback, and there is no separate error callback.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PopularStockListData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class TopHotAllObserver(private val complete: () -> Unit, private val manager: MasterApiManager,
                        private val popularStockList: Ref.ObjectRef<ArrayList<PopularStockListData>>,
                        private val next: (ArrayList<PopularStockListData>) -> Unit) :
        Observer<PopularStockListData> {
    override fun onComplete() {
        this.complete.invoke()
    }

    override fun onSubscribe(d: Disposable) {
        this.manager.mCompositeDisposable.add(d)
    }

    // 後續
    override fun onNext(t: PopularStockListData) {
        // The item is ignored and next gets the whole shared list, skipped while that list is null
        // or empty, so next may run once per item with the list growing each time.
        if (this.popularStockList.element != null &&
                this.popularStockList.element!!.isNotEmpty()) {
            this.next.invoke(this.popularStockList.element!!)
        }
    }

    override fun onError(e: Throwable) {

        // The error is printed and then handled like a normal completion.
        e.printStackTrace()
        this.complete.invoke()
    }

}
