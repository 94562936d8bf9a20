/*
 * Adapts an RxJava observer for IPO news to caller-supplied callbacks, registering its
 * subscription with the manager's composite disposable so the manager can cancel it.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.IPONewsData
import com.zentetec.on.data.gson.NewsList

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IPONewsListObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<NewsList>) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<ArrayList<IPONewsData>> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(it: ArrayList<IPONewsData>) {
        if (it.isNotEmpty()) {
            val newsList = ArrayList<NewsList>()
            // Only the first record's articles are used, each wrapped in a NewsList; an empty
            // response produces no next call.
            it[0].article.forEach {
                newsList.add(NewsList(it))
            }

            next(newsList)
        }
    }

    override fun onError(e: Throwable) = error(e)
}
