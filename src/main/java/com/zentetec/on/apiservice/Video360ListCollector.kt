/*
 * Appends every mapping from a fetched list to the shared list and then emits one empty string as
 * a signal. The shared list, not the emission, carries the data.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Video360MappingData
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class Video360ListCollector(private val video360List:ArrayList<Video360MappingData>):
        (ArrayList<Video360MappingData>)->ObservableSource<out String> {
    override fun invoke(it:ArrayList<Video360MappingData>):ObservableSource<out String>{
        if (it.isNotEmpty()){
            for (obj in it){
                this.video360List.add(obj)
            }
        }
        return Observable.just("")
    }
}
