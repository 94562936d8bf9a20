/*
 * Holds the labels array; its entries may be null, and the list starts empty.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class XAxis(
        @SerializedName("labels")
        val labels: MutableList<String?> = ArrayList()
)
