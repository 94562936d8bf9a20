/*
 * Passes world stock index data, errors and completion straight to the given callbacks, and
 * registers the subscription with the manager so it can be cancelled along with the others.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.WorldStockIndex
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// 世界指數
internal class WorldStockIndexObserver(private val complete:()->Unit,
                              private val manager:MasterApiManager,
                              private val next:(WorldStockIndex)->Unit,
                              private val error:(Throwable)->Unit):
        Observer<WorldStockIndex>{
    override fun onComplete(){
        this.complete.invoke()
    }
    override fun onSubscribe(d:Disposable){
        this.manager.mCompositeDisposable.add(d)
    }
    override fun onNext(t:WorldStockIndex){
        this.next.invoke(t)
    }
    /**
     * Errors reach only the error callback, and complete is not called after a failure.
     */
    override fun onError(e:Throwable){
        this.error.invoke(e)
    }
}
