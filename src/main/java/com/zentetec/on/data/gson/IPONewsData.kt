/*
 * Describes a JSON payload that Gson maps onto immutable Kotlin data classes: a top-level object
 * holding an event list and an article list, with each article carrying nested sub-section
 * entries. Each property binds to the JSON key in its SerializedName annotation, so a Kotlin
 * property can be renamed without changing the wire format. Because every constructor parameter
 * has a default, Kotlin emits a no-argument constructor that Gson uses, so keys absent from the
 * JSON keep their empty-string, false or empty-list defaults.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class IPONewsData(
    @SerializedName("event")
    val event: List<Event> = emptyList(),
    @SerializedName("article")
    val article: List<Article> = emptyList()
) {
    data class Event(
        @SerializedName("uuid")
        val uuid: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("status")
        val status: String = ""
    )

    /**
     * Timestamps, counts and video fields arrive as raw strings and are kept unparsed, so callers
     * convert them themselves. file360Sections is typed List<Any>, so Gson fills it with generic
     * values such as maps, strings or doubles rather than typed objects.
     */
    data class Article(
        @SerializedName("section")
        val section: String = "",
        @SerializedName("pubDate")
        val pubDate: String = "",
        @SerializedName("editTime")
        val editTime: String = "",
        @SerializedName("modTime")
        val modTime: String = "",
        @SerializedName("displaySite")
        val displaySite: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("articleId")
        val articleId: String = "",
        @SerializedName("district")
        val district: String = "",
        @SerializedName("authorname")
        val authorname: String = "",
        @SerializedName("authortitle")
        val authortitle: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("file360")
        val file360: String = "",
        @SerializedName("file360Sections")
        val file360Sections: List<Any> = emptyList(),
        @SerializedName("subSection")
        val subSection: List<SubSection> = emptyList(),
        @SerializedName("thumbnailCount")
        val thumbnailCount: String = "",
        @SerializedName("videoStatus")
        val videoStatus: String = "",
        @SerializedName("videoMode")
        val videoMode: String = "",
        @SerializedName("video")
        val video: String = "",
        @SerializedName("videoThumbnail")
        val videoThumbnail: String = "",
        @SerializedName("thumbnail")
        val thumbnail: String = "",
        @SerializedName("smallthumbnail")
        val smallthumbnail: String = "",
        @SerializedName("hasNextPage")
        val hasNextPage: Boolean = false,
        @SerializedName("link")
        val link: String = ""
    ) {
        data class SubSection(
            @SerializedName("name")
            val name: String = ""
        )
    
        data class IconLabel(
            @SerializedName("thumbnailCount")
            val thumbnailCount: String = ""
        )
    }
}
