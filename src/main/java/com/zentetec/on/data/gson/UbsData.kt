/*
 * Models a JSON record for one udly value with two parallel groups: code1 with data1a to data1c,
 * and code2 with data2a to data2c.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class UbsData(
    @SerializedName("udly")
    val udly : String,
    @SerializedName("code1")
    val code1: String,
    @SerializedName("data1a")
    val data1a: String,
    @SerializedName("data1b")
    val data1b: String,
    @SerializedName("data1c")
    val data1c: String,
    @SerializedName("code2")
    val code2: String,
    @SerializedName("data2a")
    val data2a: String,
    @SerializedName("data2b")
    val data2b: String,
    @SerializedName("data2c")
    val data2c: String
) {
    /**
     * These are not constructor parameters; each group's values are set after construction.
     */
    var name1 = ""
    var type1 = ""
    var textColor1: String? = ""
    var name2 = ""
    var type2 = ""
    var textColor2: String? = ""
}
