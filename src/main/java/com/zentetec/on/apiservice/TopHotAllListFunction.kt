/*
 * Maps a string to the stored hkResult stream, adding a side effect that marks each emitted
 * PopularStockListData with stockType EQTY and appends it to the shared popularStockList.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.PopularStockListData

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.util.ArrayList

class TopHotAllListFunction(
    private val hkResult: Observable<PopularStockListData>,
    private val popularStockList: ArrayList<PopularStockListData>
) : (String) -> ObservableSource<out PopularStockListData> {
    override fun invoke(it: String): ObservableSource<out PopularStockListData> {
        // doOnNext runs on every subscription, so subscribing to the returned stream twice adds
        // each item to the list twice.
        return hkResult.doOnNext { popularStockData ->
            popularStockData.stockType = "EQTY"
            popularStockList.add(popularStockData)
        }
    }
}
