/*
 * Models a JSON payload of stock names: a size count plus a list of entries, each pairing a code
 * with chi, sChi and name strings.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class StockNameData(
    @SerializedName("size")
        val size : Int,
    @SerializedName("data")
        val data : List<Data>,
    ) {

    data class Data(
            @SerializedName("code")
            val code : String,
            @SerializedName("chi")
            val chi : String,
            @SerializedName("sChi")
            val sChi : String,
            @SerializedName("name")
            val name : String
    )

}
