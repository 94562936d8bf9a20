/*
 * Gson model for a news feed JSON: the newsUrlList object wraps the news array, and each item
 * carries a title, article id, pubdate, thumbnail and a list of content/format video URL pairs.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

data class OdnVideoData(
    @SerializedName("newsUrlList") val newsUrlList: NewsUrlList
) {
    data class NewsUrlList(
        @SerializedName("news") val news: List<New>
    ) {
        data class New(
            @SerializedName("video_title") val videoTitle: String,
            @SerializedName("articleID") val articleID: String,
            @SerializedName("pubdate") val pubdate: String,
            @SerializedName("video_url") val videoUrl: List<VideoUrl>,
            @SerializedName("thumbnail") val thumbnail: String
        ){
            data class VideoUrl(
                @SerializedName("content") val content: String,
                @SerializedName("format") val format: String
            )
        }
    }
}
