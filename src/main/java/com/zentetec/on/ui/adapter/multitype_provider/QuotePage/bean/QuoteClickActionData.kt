/*
 * Wraps short-put or bulk-trade data together with an isShortPut flag, and each constructor fills
 * a different subset of the fields.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean

import com.zentetec.on.data.gson.GenstockHK

class QuoteClickActionData {

    var isShortPut = false
    var shortPutData: GenstockHK.ShortPut? = null
    var bulkTrade: GenstockHK.BulkTrade? = null

    /**
     * Fills both payloads with "-" placeholders and empty lists, so neither one is null.
     */
    constructor(isShortPut: Boolean)
    {
        this.isShortPut = isShortPut
        shortPutData = GenstockHK.ShortPut("-", "-", emptyList())
        bulkTrade = GenstockHK.BulkTrade("-","-", emptyList())
    }

    /**
     * Leaves bulkTrade null, and only shortPutData is set.
     */
    constructor(isShortPut: Boolean, shortPutData: GenstockHK.ShortPut?)
    {
        this.isShortPut = isShortPut
        this.shortPutData = shortPutData
    }

    /**
     * Leaves shortPutData null whatever isShortPut says.
     */
    constructor(isShortPut: Boolean, bulkTrade: GenstockHK.BulkTrade?)
    {
        this.isShortPut = isShortPut
        this.bulkTrade = bulkTrade
    }
}
