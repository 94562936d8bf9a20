/*
 * Watches the stream that fills the 360-video list and, on each emission, hands that list to next,
 * or reports an error if it is null or empty. A failed flag stops complete from running once any
 * error has been reported.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Video360MappingData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Video360FlatMapObserver(private val complete:()->Unit,
                              private val manager: MasterApiManager,
                              private val video360List:ArrayList<Video360MappingData>?,
                              private val next:(ArrayList<Video360MappingData>)->Unit,
                              private val error:(Throwable)->Unit):
        Observer<List<String>>{
    /**
     * Set by onError, including the error raised here when the list is empty, so that the upstream
     * onComplete that follows is suppressed.
     */
    private var failed = false
    override fun onComplete(){
        if (!this.failed) this.complete.invoke()
    }
    override fun onSubscribe(d:Disposable){
        this.manager.mCompositeDisposable.add(d)
    }
    /**
     * The emitted strings are ignored, and only the list given at construction is checked.
     */
    override fun onNext(t:List<String>){
        if (this.video360List != null && this.video360List.isNotEmpty()) {
            this.next.invoke(this.video360List)
        }else{
            this.onError(Throwable("no 360 Data"))
        }
    }
    override fun onError(e:Throwable){
        this.failed = true
        this.error.invoke(e)
    }
}
