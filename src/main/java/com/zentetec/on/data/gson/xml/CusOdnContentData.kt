package com.zentetec.on.data.gson.xml

import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ContentData

class CusOdnContentData(item: OdnContentXmlData.ARTICLE, modeTime: String) {

    var pubDate: String = ""
    var title: String = ""
    var paragraphes = ArrayList<OdnContentXmlData.ARTICLE.PARAGRAPHES.PARAGRAPH>()

    var photoList = ArrayList<ContentData.Photo>()
    var articleId: String = ""

    var shareLink: String = ""


    init {

        pubDate = item.getDATE()

        // A missing title, id, paragraph list or photo list throws here and aborts construction.
        title = item.getTITLE()!!

        articleId = item.getARTICLEID()!!

        paragraphes.addAll(item.getPARAGRAPHES()?.getPARAGRAPH()!!)


        // A count that is not numeric throws NumberFormatException. A count of zero or less leaves
        // photoList empty.
        if (item.getTOTALPHOTOS()!!.toInt() > 0) {
            photoList = remakeodnPhoto(item.getPHOTOS()!!.getPHOTO()!!.toTypedArray(), modeTime)
        }

        // Every ".js" in the URL becomes ".html"; for example, "a/b.js" gives the share host plus
        // "cnt/a/b.html".
        shareLink = IpConfigIns.getConfig()?.odnShareHost + "cnt/" + item.getURL().replace(".js", ".html")

    }


    // Appends the mode time as an "mt" query parameter to each photo URL
    private fun remakeodnPhoto(photos: Array<OdnContentXmlData.ARTICLE.PHOTOS.PHOTO>, modeTime: String): ArrayList<ContentData.Photo> {
        val tempPhotoList = ArrayList<ContentData.Photo>()

        for (i in photos.indices) {

            var largeUrl = ""
            var thumbUrl = ""

            // "x.jpg?w=1" becomes "x.jpg?w=1&mt=T", while "x.jpg" becomes "x.jpg?mt=T".
            if (photos[i].getLARGEIMAGE().getContent().contains("?")) {
                largeUrl = photos[i].getLARGEIMAGE().getContent() + "&mt=" + modeTime
            } else {
                largeUrl = photos[i].getLARGEIMAGE().getContent() + "?mt=" + modeTime
            }

            if (photos[i].getTHUMBNAIL().getContent().contains("?")) {
                thumbUrl = photos[i].getTHUMBNAIL().getContent() + "&mt=" + modeTime
            } else {
                thumbUrl = photos[i].getTHUMBNAIL().getContent() + "?mt=" + modeTime
            }



            tempPhotoList.add(
                ContentData.Photo(
                    photos[i].getCAPTION(),
                    thumbUrl,
                    largeUrl,
                    largeUrl
                )
            )

        }

        return tempPhotoList

    }


}
