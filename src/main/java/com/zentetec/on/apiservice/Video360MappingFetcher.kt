/*
 * For each key it requests that key's 360-video mapping from the configured host, with the local
 * timestamp, and adds the result to the shared list.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.Video360MappingData
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class Video360MappingFetcher(private val video360List:ArrayList<Video360MappingData>):
        (String)->ObservableSource<out String> {
    override fun invoke(it:String):ObservableSource<out String>{
        // Throws if the config or its host is null. A failed request is replaced by a single empty
        // string, so its error does not travel downstream.
        return MasterApiService.Factory.create(IpConfigIns.config?.video360Host!!)
                .getVideo360Mapping(it,App.instance.getLocalTimestamp())
                .flatMap(Video360ListCollector(this.video360List)).onErrorResumeNext(Observable.just(""))
    }
}
