/*
 * Gson model linking a stock code to its sector list; the list and its entries may be null.
 */
package com.zentetec.on.data.gson.quote

import com.google.gson.annotations.SerializedName

data class StockSector(

    @field:SerializedName("sectors")
    val sectors: List<SectorsItem?>?,

    @field:SerializedName("stockCode")
    val stockCode: String="")
