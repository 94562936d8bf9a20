/*
 * Holds one stock's dividend memo, with its payout rows in Item, which Gson fills from the
 * "value", "exDate", "closingDate" and "divDate" keys.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

class DividendMemoData {
    /**
     * Each text field starts as "-", so a memo built by the empty constructor holds a dash until
     * it is set.
     */
    var uuid : String = "-"
    var stockCode : String = "-"
    var stockName : String = "-"
    var item : MutableList<Item>? = null
    var stopItemDate : String = "-"
    var remark : String = "-"
    /**
     * Not a constructor parameter; the full constructor resets it to false.
     */
    var isExpand : Boolean = false

    constructor()

    constructor(uuid: String, stockCode: String, stockName: String, item: MutableList<Item>, stopItemDate : String, remark : String) {
        this.uuid = uuid
        this.stockCode = stockCode
        this.stockName = stockName
        this.item = item
        this.stopItemDate = stopItemDate
        this.remark = remark
        this.isExpand = false
    }

    data class Item(
        @SerializedName("value") val value: String,
        @SerializedName("exDate") val exDate: String,
        @SerializedName("closingDate") val closingDate: String,
        @SerializedName("divDate") val divDate: String
    )
}
