/*
 * Sends one GET request to the given URL and discards the outcome. log builds a MasterApiService
 * each time, downloads on the IO scheduler and observes on the main thread. Every Observer
 * callback is empty, and the subscription is not kept, so the request cannot be cancelled.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import com.zentetec.on.apiservice.MasterApiService
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object ImpressionLog {

    // fire-and-forget request; the response is ignored
    fun log(url: String){
        MasterApiService.create("http://127.0.0.1/")
                .downloadString(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String>{
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {

                    }

                    // Handling onError here keeps a failed request from reaching RxJava's global
                    // error handler.
                    override fun onError(e: Throwable) {

                    }

                })
    }
}
