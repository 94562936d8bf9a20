/*
 * Binds a JSON object that groups video entries under one article id, with Gson filling the nested
 * list from the videoData key.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class VideoList(
    @SerializedName("articleId")
    val articleId: String,
    @SerializedName("videoData")
    val videoData: List<VideoData>
) {
    /**
     * Three JSON keys use snake_case, which the annotations map onto camelCase properties, and
     * times and dates stay unparsed strings.
     */
    data class VideoData(
        @SerializedName("vid")
        val vid: String,
        @SerializedName("vcreateTime")
        val vcreateTime: String,
        @SerializedName("vmodifyTime")
        val vmodifyTime: String,
        @SerializedName("vcreateDate")
        val vcreateDate: String,
        @SerializedName("videoThumbnail")
        val videoThumbnail: String,
        @SerializedName("video_lang")
        val videoLang: String,
        @SerializedName("video_path")
        val videoPath: String,
        @SerializedName("video_title")
        val videoTitle: String
    )
}
