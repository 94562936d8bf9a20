/*
 * Accepts a captured GenstockHK result only when its daily name is not "-". If accepted, it and
 * the requested code are copied onto the activity. Otherwise the activity shows its code-not-exist
 * alert.
 */
package com.zentetec.on.activity

import com.zentetec.on.core.App
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.xml.StockItem
import kotlin.jvm.internal.Ref

class GetStockHkCheck constructor(private val newStockDaily:Ref.ObjectRef<GenstockHK>, private val activity: QuoteActivity, private val targetStockCode:Ref.ObjectRef<String>):()->Unit{
    override fun invoke(){
        if (newStockDaily.element.daily.name!="-") {
            activity.stockDaily = newStockDaily.element
            activity.stockCode = targetStockCode.element

            // Browsing history is saved only outside the record fragment and site map views.
            if(!activity.onRecordFragment && !activity.onSiteMap) {
                //儲存瀏覽紀錄
                App.getInstance().saveStockToDB(
                        StockItem("", "", targetStockCode.element, "", "", activity.stockLocation)
                )
            }

            activity.onCompleteGetStockInfo()
        }else{
            activity.showStockCodeNotExistAlert()
        }
    }
}
