/*
 * Passes the string results, errors and completion of a stock portfolio save call straight to the
 * given callbacks, and registers the subscription with the manager.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// 儲存股票組合
internal class SaveStockPortfolioObserver(private val complete:()->Unit,
                                          private val manager:MasterApiManager,
                                          private val next:(String)->Unit,
                                          private val error:(Throwable)->Unit):
        Observer<String>{
    override fun onComplete(){
        this.complete.invoke()
    }
    override fun onSubscribe(d:Disposable){
        this.manager.mCompositeDisposable.add(d)
    }
    override fun onNext(t:String){
        this.next.invoke(t)
    }
    /**
     * Under the RxJava contract onComplete does not follow an error, so complete never runs for a
     * failed save.
     */
    override fun onError(e:Throwable){
        this.error.invoke(e)
    }
}
