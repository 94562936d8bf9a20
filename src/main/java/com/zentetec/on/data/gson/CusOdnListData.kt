/*
 * Holds one news list entry as a serializable object, either created empty and filled through its
 * mutable fields or converted from a parsed article entry plus a modification time, which the
 * conversion appends to the thumbnail paths.
 */
package com.zentetec.on.data.gson

import com.zentetec.on.data.gson.xml.OdnNewsLisData
import java.io.Serializable

class CusOdnListData() : Serializable {

    var id:Long = 0L
    var modTime: String = ""
    var pubDate: String = ""
    var title: String = ""
    var siteMapCode: String = ""
    var videoId: String = ""
    var articleId: String = ""
    var thumbnail: String = ""
    var smallThumbnail: String = ""
    var thumbnailCount:Int = 0
    var videoPath:String = ""
    var videoThumbnail: String = ""
    var source:String = ""
    var lead = ""
    var isFirstDailyNews = false

    /**
     * Copies the article's fields, while id, videoPath, videoThumbnail and isFirstDailyNews keep
     * their defaults.
     */
    constructor(item: OdnNewsLisData.ARTICLES.ARTICLE, modeTime: String) : this() {

        modTime = modeTime
        articleId = item.aRTICLEID
        lead = item.lEAD
        pubDate = item.dATE
        title = item.tITLE

        thumbnailCount = item.tHUMBNAILCOUNT.toInt()

        if (thumbnailCount > 0) {
            try {
                // For example, content a.jpg and modeTime 123 give odntsn/a.jpg?mt=123, used for
                // both sizes.
                thumbnail = "odntsn/${item.lARGETHUMBNAIL.content}?mt=${modTime}"
                smallThumbnail = "odntsn/${item.lARGETHUMBNAIL.content}?mt=${modTime}"
            } catch (e: Exception) {
                // If reading the large thumbnail throws, both paths fall back to the site map
                // code's png.
                thumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.sITEMAPCODE}.png"
                smallThumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.sITEMAPCODE}.png"
            }

        } else {
            // A count of zero or below uses that same png directly.
            thumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.sITEMAPCODE}.png"
            smallThumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.sITEMAPCODE}.png"
        }

        siteMapCode = item.sITEMAPCODE
        videoId = item.vIDEOID
        source = item.sOURCE
    }
}
