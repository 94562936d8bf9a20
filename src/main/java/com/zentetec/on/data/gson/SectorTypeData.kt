/*
 * Holds one sector's uuid and name as mutable properties bound to matching JSON keys.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class SectorTypeData(
    @SerializedName("uuid")
    var uuid: String,
    @SerializedName("name")
    var name: String
)
