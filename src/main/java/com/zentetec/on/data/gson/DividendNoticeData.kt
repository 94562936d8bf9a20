/*
 * Holds one stock's dividend notice, filled either field by field after the empty constructor or
 * in one call through the seven-parameter constructor.
 */
package com.zentetec.on.data.gson

class DividendNoticeData {
    var uuid : String = "-"
    var stockCode : String = "-"
    var stockName : String = "-"
    var stockPeriod : String = "-"
    var meetingDate : String = "-"
    var remark : String = "-"
    /**
     * Nullable and starts at 0; the full constructor copies a null through as given.
     */
    var backgroundColor : Int? = 0

    constructor()

    constructor(uuid: String,
                stockCode: String,
                stockName: String,
                stockPeriod: String,
                meetingDate: String,
                remark: String,
                backgroundColor: Int?) {
        this.uuid = uuid
        this.stockCode = stockCode
        this.stockName = stockName
        this.stockPeriod = stockPeriod
        this.meetingDate = meetingDate
        this.remark = remark
        this.backgroundColor = backgroundColor
    }
}
