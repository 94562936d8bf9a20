/*
 * Maps Gson-parsed video listing JSON into nested data classes: the videos of one category id,
 * plus previous and next strings. Each Video keeps its fields as received and builds its playback
 * URL on demand through videoPath. videoPath uses App to convert timestamps and choose an
 * extension, and IpConfigIns for the host. Nothing is cached, so each read rescans the url entries
 * and rebuilds the string.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import java.util.Date

data class OntvVideoList(
    @SerializedName("videolist") val videoList: VideoList
) {
    data class VideoList(
        @SerializedName("list") val list: ItemList,
        @SerializedName("previous") val previous: String,
        @SerializedName("next") val next: String
    ) {
        data class ItemList(
            @SerializedName("catid") val catid: String,
            @SerializedName("video") val video: ArrayList<Video>
        ) {
            data class Video(
                @SerializedName("createtime") val createtime: String,
                @SerializedName("updatetime") val updatetime: String,
                @SerializedName("duration") val duration: String,
                @SerializedName("displaydate") val displaydate: String,
                @SerializedName("displaytime") val displaytime: String,
                @SerializedName("id") val id: String,
                @SerializedName("title") val title: String,
                @SerializedName("thumbnail") val thumbnail: String,
                @SerializedName("smallthumbnail") val smallthumbnail: String,
                @SerializedName("url") val videoUrl: List<Url>
            ) {
                /**
                 * Declared in the body rather than the constructor, so these two are left out of
                 * the data class equals, hashCode, copy and toString.
                 */
                var subSectionId: String = ""
                var shareLink: String = ""

                /**
                 * Builds the playback URL from the last "mp4 for ipad" entry,
                 * prefixed with the configured video host.
                 */
                val videoPath: String get() {
                    // Every url entry is scanned, and a later match overwrites an earlier one.
                    // With no match videoPath stays empty, so the result is only the host plus the
                    // mt query.
                    val len = videoUrl.size
                    var videoPath = ""
                    (0 until len).forEach {
                        if (videoUrl[it] != null && videoUrl[it].format.equals(
                                "mp4 for ipad",
                                true
                            )
                        ) {
                            // The extension is chosen from the video's createtime, which tsToLong
                            // turns into epoch time.
                            val date = Date()
                            date.time = App.getInstance().tsToLong(createtime)
                            val extension =
                                App.getInstance().getVideoExtension(date)
                            videoPath = videoUrl[it].content.trim()
                                .replace("\n", "")
                                .replace("\r", "")
                                .replace("\t", "")
                                .replace("\\", "")
                            // For m3u8, "/v/9_ipad.mp4" becomes "/v/9.m3u8" when the second
                            // getVideoExtension call returns m3u8 again.
                            if (extension == "m3u8") {
                                videoPath = videoPath.replace("_ipad", "")
                                    .replace(
                                        ".mp4",
                                        ".${App.getInstance()
                                            .getVideoExtension(date)}"
                                    )
                            }
                        }
                    }
                    // A null config appends the text "null" as the host, and updatetime goes in as
                    // the mt query value.
                    return StringBuilder()
                        .append(IpConfigIns.getConfig()?.videoBaseHost)
                        .append(videoPath)
                        .append("?mt=")
                        .append(updatetime)
                        .toString()
                }

                data class Url(
                    @SerializedName("content") val content: String,
                    @SerializedName("format") val format: String
                )
            }
        }
    }
}
