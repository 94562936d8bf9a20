/*
 * Used as a mapping step, it ignores its input, requests the Hong Kong CBBC top-20 list from the
 * configured money18 host, stores the response in the shared reference through
 * MainPageHotStockCbbcSetter, and emits it on the main thread.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.Top20StockData.top20Data

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

/**
 * Fetch CBBC Top20 data and save them.
 */

internal class MainPageHotStockCbbcFetch(private val cbbcList: Ref.ObjectRef<List<top20Data>>) : (Top20StockData) -> ObservableSource<out Top20StockData> {

    /**
     * A failed request becomes an empty stream, so the chain goes on and the reference keeps its
     * earlier value; a missing config or host throws at the !! before any request.
     */
    override fun invoke(it: Top20StockData): ObservableSource<out Top20StockData> = MasterApiService.Factory.create(IpConfigIns.getConfig()?.money18Host!!).getTop20List("hk", "cbbc", App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(MainPageHotStockCbbcSetter(cbbcList))
            .onErrorResumeNext(Observable.empty<Top20StockData>())
}
