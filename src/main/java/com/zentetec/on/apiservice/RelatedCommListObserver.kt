/*
 * Bridges an RxJava stream of ContentRelatedCommItem lists to callbacks, forwarding each list,
 * completion and errors as received.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RelatedCommListObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ArrayList<ContentRelatedCommItem>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<ArrayList<ContentRelatedCommItem>> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        // Adding the Disposable to MasterApiManager's shared composite means this stream ends
        // whenever that composite is disposed, together with every other subscription the
        // composite holds.
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: ArrayList<ContentRelatedCommItem>) {
        nextCallback(t)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
