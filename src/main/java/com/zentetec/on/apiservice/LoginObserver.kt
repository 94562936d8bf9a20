/*
 * Passes a login call's string results, errors and completion straight to the given callbacks, and
 * registers the subscription with the manager's composite disposable.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// 登入
internal class LoginObserver(private val complete:()->Unit,
                             private val manager:MasterApiManager,
                             private val next:(String)->Unit,
                             private val error:(Throwable)->Unit):
        Observer<String>{
    override fun onComplete(){
        this.complete.invoke()
    }
    override fun onSubscribe(d:Disposable){
        // Adding the Disposable here lets the manager cancel this request together with its other
        // subscriptions.
        this.manager.mCompositeDisposable.add(d)
    }
    override fun onNext(t:String){
        this.next.invoke(t)
    }
    override fun onError(e:Throwable){
        this.error.invoke(e)
    }
}
