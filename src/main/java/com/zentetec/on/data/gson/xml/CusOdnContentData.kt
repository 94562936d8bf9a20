/*
 * Builds an article display model from parsed XML: the constructor copies date, title, id and
 * paragraphs, derives a share link, and rebuilds photo URLs with a mode-time parameter. Every
 * field is set inside init, so the values are final once construction returns.
 */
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

        pubDate = item.dATE

        // Title, id, paragraph list and photo count must be non-null, or the constructor throws a
        // NullPointerException.
        title = item.tITLE!!

        articleId = item.aRTICLEID!!

        paragraphes.addAll(item.pARAGRAPHES?.pARAGRAPH!!)


        // A count of "0" leaves photoList empty, and a non-numeric count throws a
        // NumberFormatException.
        if (item.tOTALPHOTOS!!.toInt() > 0) {
            photoList = remakeodnPhoto(item.pHOTOS!!.pHOTO!!.toTypedArray(), modeTime)
        }

        // For a uRL of "a/b.js" this gives the host followed by "cnt/a/b.html".
        shareLink = IpConfigIns.getConfig()?.odnShareHost + "cnt/" + item.uRL.replace(".js", ".html")

    }


    // Appends the mode time as an "mt" query parameter to each photo URL
    private fun remakeodnPhoto(photos: Array<OdnContentXmlData.ARTICLE.PHOTOS.PHOTO>, modeTime: String): ArrayList<ContentData.Photo> {
        val tempPhotoList = ArrayList<ContentData.Photo>()

        for (i in photos.indices) {

            var largeUrl = ""
            var thumbUrl = ""

            // "x.jpg?w=1" becomes "x.jpg?w=1&mt=T", while "x.jpg" becomes "x.jpg?mt=T".
            if (photos[i].lARGEIMAGE.content.contains("?")) {
                largeUrl = photos[i].lARGEIMAGE.content + "&mt=" + modeTime
            } else {
                largeUrl = photos[i].lARGEIMAGE.content + "?mt=" + modeTime
            }

            if (photos[i].tHUMBNAIL.content.contains("?")) {
                thumbUrl = photos[i].tHUMBNAIL.content + "&mt=" + modeTime
            } else {
                thumbUrl = photos[i].tHUMBNAIL.content + "?mt=" + modeTime
            }



            // The large URL fills both of the last two Photo arguments.
            tempPhotoList.add(
                ContentData.Photo(
                    photos[i].cAPTION,
                    thumbUrl,
                    largeUrl,
                    largeUrl
                )
            )

        }

        return tempPhotoList

    }


}
