/*
 * Each top-20 response seen through doOnNext replaces the shared reference's contents with its vol
 * list.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.Top20StockData.top20Data

import kotlin.jvm.internal.Ref

/**
 * Save CBBC Top20 data after network request.
 */

internal class MainPageHotStockCbbcSetter(private val cbbcList: Ref.ObjectRef<List<top20Data>>) : (Top20StockData) -> Unit {

    override fun invoke(data: Top20StockData) {
        cbbcList.element = data.vol
    }
}
