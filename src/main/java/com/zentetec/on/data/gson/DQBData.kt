/*
 * Maps one JSON record, as read by Gson, made of a record date, an active field and four groups of
 * value, percentage and flag strings, each bound to the JSON key in its annotation.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every value, percentages included, stays as text, so callers must parse numbers themselves.
 */
data class DQBData(
    @SerializedName("recordDate")
    val recordDate: String,
    @SerializedName("shdqb")
    val shdqb: String,
    @SerializedName("shdqbPercentage")
    val shdqbPercentage: String,
    @SerializedName("shCIOFlag")
    val shCIOFlag: String,
    @SerializedName("szdqb")
    val szdqb: String,
    @SerializedName("szdqbPercentage")
    val szdqbPercentage: String,
    @SerializedName("szCIOFlag")
    val szCIOFlag: String,
    @SerializedName("cscshq")
    val cscshq: String,
    @SerializedName("cscshqPercentage")
    val cscshqPercentage: String,
    @SerializedName("cscshCIOFlag")
    val cscshCIOFlag: String,
    @SerializedName("cscszq")
    val cscszq: String,
    @SerializedName("cscszqPercentage")
    val cscszqPercentage: String,
    @SerializedName("cscszCIOFlag")
    val cscszCIOFlag: String,
    @SerializedName("active")
    val active: String,
)
