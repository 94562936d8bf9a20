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

    constructor(item: OdnNewsLisData.ARTICLES.ARTICLE, modeTime: String) : this() {

        // Set before the paths below, which append it as the mt query value.
        modTime = modeTime
        articleId = item.getARTICLEID()
        lead = item.getLEAD()
        pubDate = item.getDATE()
        title = item.getTITLE()

        // A non-numeric count throws here, outside the try below, so the whole constructor fails.
        thumbnailCount = item.getTHUMBNAILCOUNT().toInt()

        if (thumbnailCount > 0) {
            // If reading the large thumbnail throws, both images fall back to the site-map
            // placeholder; otherwise both use the large image.
            try {
                thumbnail = "odntsn/${item.getLARGETHUMBNAIL().getContent()}?mt=${modTime}"
                smallThumbnail = "odntsn/${item.getLARGETHUMBNAIL().getContent()}?mt=${modTime}"
            } catch (e: Exception) {
                thumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.getSITEMAPCODE()}.png"
                smallThumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.getSITEMAPCODE()}.png"
            }

        } else {
            thumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.getSITEMAPCODE()}.png"
            smallThumbnail = "ipad/ads/oncc_iphone_thumbnail_v2/${item.getSITEMAPCODE()}.png"
        }

        siteMapCode = item.getSITEMAPCODE()
        videoId = item.getVIDEOID()
        source = item.getSOURCE()
    }
}
