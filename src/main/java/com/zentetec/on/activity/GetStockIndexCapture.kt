/*
 * Stores a received GenStockIndex result in a shared reference cell for a later check to read.
 */
package com.zentetec.on.activity

import com.zentetec.on.data.gson.GenStockIndex
import kotlin.jvm.internal.Ref

class GetStockIndexCapture constructor(private val newStockIndexDaily:Ref.ObjectRef<GenStockIndex>):(GenStockIndex)->Unit{
    override fun invoke(stockIndex:GenStockIndex){
        newStockIndexDaily.element=stockIndex
    }
}
