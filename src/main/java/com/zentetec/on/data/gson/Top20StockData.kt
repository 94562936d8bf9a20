/*
 * Models a JSON ranking payload with four row lists, under up, down, vol and to, plus
 * lastUpdateDate. Rows are top20Data, which can also be built from HighLowData.StockBean or
 * Security, so those sources share one row type.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

import java.util.ArrayList

data class Top20StockData(
    @SerializedName("lastUpdateDate") val lastUpdateDate: String = "",
    @SerializedName("up") val up: List<top20Data>,
    @SerializedName("down") val down: List<top20Data>,
    @SerializedName("vol") val vol: List<top20Data>,
    @SerializedName("to") val to: List<top20Data>
) {
    /**
     * Keys without SerializedName match the field names; dh and dl also accept dyh and dyl when
     * read.
     */
    class top20Data(
        @SerializedName("s")
        var s: String,
        var cn: String,
        var en: String,
        var price: String,
        var chg: String,
        var chgP: String,
        var vol: String,
        @SerializedName(
            value = "dh", alternate = ["dyh"]
        )
        var dh: String,
        @SerializedName(
            value = "dl", alternate = ["dyl"]
        )
        var dl: String,
        var to: String,
        var isExpand: Boolean
    ) {
        /**
         * Declared outside the primary constructor, so both secondary constructors leave this
         * false and indicatorList null.
         */
        var inBnpList = false
        var indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>? = null
        /**
         * Maps the bean's fields by position; en is always empty and isExpand false.
         */
        constructor(item: HighLowData.StockBean) : this(
            item.securityCode,
            item.securityNameGCCS, "",
            item.nominalPrice,
            item.priceChange,
            item.percentageChange,
            item.sharesTraded, item.highPrice,
            item.lowPrice,
            item.turnover, false
        )

        constructor(item: Security) : this(
            item.no,
            item.name, "",
            item.np,
            item.change,
            item.changePercentage,
            item.volume, item.highest,
            item.lowest,
            item.turnover, false
        )
    }
}
