/*
 * Holds one news article as a Serializable bean that Gson can fill from JSON, or that the
 * secondary constructors copy from an IPONewsData or SectorAllList article. Each conversion first
 * runs the no-argument constructor and then overwrites every primary field. Fields the source type
 * lacks become empty strings, and the thumbnail path is prefixed with an image host read from
 * IpConfigIns.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName
import com.zentetec.on.data.config.IpConfigIns

import java.io.Serializable

class NewsList(
        var section: String = "",
        var pubDate: String = "",
        var editTime: String = "",
        var title: String = "",
        var articleId: String = "",
        var district: String = "",
        var authorname: String = "",
        var authortitle: String = "",
        var commentaryTitle: String = "",
        var content: String = "",
        var thumbnail: String = "",
        var commentary: String = "",
        var link: String = "",
        var hasNextPage: Boolean,
        var pageNo: String = "",
        var video_title: String? = "",
        var video_thumbnail_1: String? = "",
        @SerializedName("video_FLV 1024k") var video_FLV_1024k: String? = "",
        @SerializedName("video_FLV 300k") var video_FLV_300k: String? = "",
        var video_ipad: String? = "",
        var video_iphone: String? = "",
        var video: String? = "",
        var modTime: String? = ""
) : Serializable {

    var isFirstDailyNews: Boolean = false

    /**
     * As a transient field, vId is left out of Java serialization, and Gson skips transient fields
     * by default.
     */
    @Transient
    var vId = ""
    var has360 = false

    var id: Long = 0

    /**
     * Supplies hasNextPage = true, and every other field keeps its default.
     */
    constructor() : this(hasNextPage = true)

    constructor(item: IPONewsData.Article) : this() {
        section = item.section
        pubDate = item.pubDate
        editTime = item.editTime
        title = item.title
        articleId = item.articleId
        authorname = item.authorname
        district = item.district
        authortitle = item.authortitle
        commentaryTitle = ""
        content = item.content
        commentary = ""
        // The host string and the relative path are joined directly, with no separator added
        // between them.
        thumbnail = "${IpConfigIns.getConfig()?.ipoNewsImageHost}${item.thumbnail}"
        link = item.link
        hasNextPage = item.hasNextPage
        pageNo = ""
        video_title = ""
        video_thumbnail_1 = item.videoThumbnail
        video_FLV_1024k = ""
        video_FLV_300k = ""
        video_ipad = item.video
        video_iphone = ""
        video = item.video
        modTime = item.modTime
    }

    /**
     * Sector articles supply the commentary fields and pageNo, but editTime, modTime and every
     * video variant except video are cleared, and the thumbnail uses money18Host.
     */
    constructor(item: SectorAllList.Article) : this() {
        section = item.section
        pubDate = item.pubDate
        editTime = ""
        title = item.title
        articleId = item.articleId
        authorname = item.authorname
        district = item.district
        authortitle = item.authortitle
        commentaryTitle = item.commentaryTitle
        content = item.content
        commentary = item.commentary
        thumbnail = "${IpConfigIns.getConfig()?.money18Host}${item.thumbnail}"
        link = item.link
        hasNextPage = item.hasNextPage
        pageNo = item.pageNo
        video_title = ""
        video_thumbnail_1 = ""
        video_FLV_1024k = ""
        video_FLV_300k = ""
        video_ipad = ""
        video_iphone = ""
        video = item.video
        modTime = ""
    }
}
