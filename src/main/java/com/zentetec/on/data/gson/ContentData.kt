/*
 * Holds one content record that Gson builds from JSON, with each property bound to a JSON key
 * through its SerializedName. Text, author, paging, poll and video fields share this one flat
 * shape, and the nested Photo type fills the photo list from the JSON "Photo" array.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Gson
 * uses; any key missing from the JSON keeps its empty-string or empty-list default. Counts, page
 * numbers and the next-page flag stay strings, so callers must parse them themselves. Keys that
 * contain spaces, such as "video_FLV 1024k", and the capitalised "Photo" key are matched only
 * through their SerializedName values.
 */
data class ContentData(

        @SerializedName("authorname")
        var authorname: String = "",

        @SerializedName("section")
        var section: String = "",

        @SerializedName("pubDate")
        var pubDate: String = "",

        @SerializedName("editTime")
        var editTime: String = "",

        @SerializedName("title")
        var title: String = "",

        @SerializedName("articleId")
        var articleId: String = "",

        @SerializedName("district")
        var district: String = "",

        @SerializedName("authortitle")
        var authortitle: String = "",

        @SerializedName("commentaryTitle")
        var commentaryTitle: String = "",

        @SerializedName("contentPrefix")
        var contentPrefix: String = "",

        @SerializedName("content")
        var content: String = "",

        @SerializedName("thumbnail_count")
        var thumbnailCount: String = "",

        @SerializedName("commentary")
        var commentary: String = "",

        @SerializedName("infoTitle")
        var infoTitle: String = "",

        @SerializedName("infoLink")
        var infoLink: String = "",

        @SerializedName("pollTitle")
        var pollTitle: String = "",

        @SerializedName("pollLink")
        var pollLink: String = "",

        @SerializedName("link")
        var link: String = "",

        @SerializedName("hasNextPage")
        var hasNextPage: String = "",

        @SerializedName("pageNo")
        var pageNo: String = "",

        @SerializedName("Photo")
        var photo : ArrayList<Photo> = arrayListOf(),

        @SerializedName("vid")
        var vid: String = "",

        @SerializedName("vcreateTime")
        var vcreateTime: String = "",

        @SerializedName("vcreateDate")
        var vcreateDate: String = "",

        @SerializedName("video_title")
        var video_title: String = "",

        @SerializedName("video_thumbnail")
        var video_thumbnail: String = "",

        @SerializedName("video_FLV 1024k")
        var video_FLV1024k: String = "",

        @SerializedName("video_FLV 300k")
        var video_FLV300k: String = "",

        @SerializedName("video_ipad")
        var video_ipad: String = "",

        @SerializedName("video_iphone")
        var video_iphone: String = "",

        @SerializedName("video")
        var video: String = ""
) {

    // One element of the "Photo" array: a caption plus three image fields, each left empty when
    // its key is absent.
    data class Photo (

            @SerializedName("caption")
            var caption: String = "",

            @SerializedName("smallthumbnail")
            var smallthumbnail: String = "",

            @SerializedName("thumbnail")
            var thumbnail: String = "",

            @SerializedName("original")
            var original: String = ""
    )

}
