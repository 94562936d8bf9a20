/*
 * Gson model for a popular-stock response: an onccxml block holds a generation time, a location
 * and a list of stocks, each with a name, count, type and code.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

data class PopularStock(
    @SerializedName("onccxml") val onccxml: Onccxml,
    @SerializedName("stockType") var stockType: String,
    var isWarrantSearch: Boolean = false
) {
    data class Onccxml(
        @SerializedName("stock") val stock: List<Stock>,
        @SerializedName("gendate") val gendate: String,
        var location: String
    ) {
        data class Stock(
            @SerializedName("name") val name: String,
            @SerializedName("count") val count: String,
            @SerializedName("type") val type: String,
            @SerializedName("stockcode") val stockcode: String
        )
    }
}
