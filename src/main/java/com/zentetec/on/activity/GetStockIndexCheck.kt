/*
 * Hands the captured index to the activity only when its eng_name is not "-". Otherwise the
 * activity shows its code-not-exist alert.
 */
package com.zentetec.on.activity

import com.zentetec.on.data.gson.GenStockIndex
import kotlin.jvm.internal.Ref

class GetStockIndexCheck constructor(private val newStockIndexDaily: Ref.ObjectRef<GenStockIndex>,private val activity:QuoteActivity):()->Unit{
    override fun invoke(){
        if (newStockIndexDaily.element.daily.eng_name!="-"){
            activity.stockIndexDaily=newStockIndexDaily.element
            activity.onCompleteGetStockInfo()
        }else{
            activity.showStockCodeNotExistAlert()
        }
    }
}
