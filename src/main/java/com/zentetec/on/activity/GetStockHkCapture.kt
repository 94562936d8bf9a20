/*
 * Stores a received GenstockHK result in a shared reference cell and flags it as carrying data.
 */
package com.zentetec.on.activity

import com.zentetec.on.data.gson.GenstockHK
import kotlin.jvm.internal.Ref

class GetStockHkCapture constructor(private val newStockDaily:Ref.ObjectRef<GenstockHK>):(GenstockHK)->Unit{
    override fun invoke(stockHk:GenstockHK){
        newStockDaily.element=stockHk
        newStockDaily.element.hasGenstockData=true
    }
}
