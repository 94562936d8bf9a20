/*
 * Gson model for one push record, mapping each JSON key onto the property of the same name.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this class without running its constructor, so a key missing from the JSON leaves
 * that non-null property null; extSect elements arrive as Gson's generic maps, lists, strings or
 * doubles.
 */
data class PushShortJs(
    @SerializedName("pid")
    val pid: String,
    @SerializedName("articleId")
    val articleId: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("pubCode")
    val pubCode: String,
    @SerializedName("modifiedDatetime")
    val modifiedDatetime: String,
    @SerializedName("sect")
    val sect: String,
    @SerializedName("newSect")
    val newSect: String,
    @SerializedName("sectName")
    val sectName: String,
    @SerializedName("region")
    val region: String,
    @SerializedName("extSect")
    val extSect: List<Any>,
    @SerializedName("xml")
    val xml: String,
    @SerializedName("js")
    val js: String
)
