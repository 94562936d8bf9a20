/*
 * Passes non-empty 360-video mapping lists, errors and completion to the given callbacks, and adds
 * the subscription to the manager's composite disposable.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Video360MappingData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class Video360MappingObserver(private val complete:()->Unit,
                              private val manager:MasterApiManager,
                              private val next:(ArrayList<Video360MappingData>)->Unit,
                              private val error:(Throwable)->Unit):
        Observer<ArrayList<Video360MappingData>>{
    override fun onComplete(){
        this.complete.invoke()
    }
    override fun onSubscribe(d:Disposable){
        this.manager.mCompositeDisposable.add(d)
    }
    override fun onNext(t:ArrayList<Video360MappingData>){
        // Empty lists are dropped silently, and onComplete still fires afterwards, so complete can
        // run without next ever having been called.
        if (t.isNotEmpty()){
            this.next.invoke(t)
        }
    }
    override fun onError(e:Throwable){
        this.error.invoke(e)
    }
}
