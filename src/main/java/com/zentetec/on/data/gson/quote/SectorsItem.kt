/*
 * Gson model of one sector's name and uuid.
 */
package com.zentetec.on.data.gson.quote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-arg constructor exists and absent keys stay empty
 * strings.
 */
data class SectorsItem(

    @field:SerializedName("name")
    val name: String? = "",

    @field:SerializedName("uuid")
    val uuid: String?="")
