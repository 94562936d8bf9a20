/*
 * Gson maps a JSON object holding six index entries, each under its exact key, onto one typed
 * property per entry.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class MobileIndex(
    @SerializedName("HSCEI")
    val hscei: HSCEI,
    @SerializedName("CSCSZQ")
    val cscszq: CSCSZQ,
    @SerializedName("hkdqb")
    val hkdqb: Hkdqb,
    @SerializedName("HSI")
    val hsi: HSI,
    @SerializedName("HSTECH")
    val hstech: HSTECH,
    @SerializedName("CSCSHQ")
    val cscshq: CSCSHQ
)
