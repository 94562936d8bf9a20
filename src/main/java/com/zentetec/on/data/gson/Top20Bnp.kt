/*
 * Holds a JSON list of code strings read from the codes key.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Top20Bnp(
    @SerializedName("codes")
    val codes: ArrayList<String>
)
