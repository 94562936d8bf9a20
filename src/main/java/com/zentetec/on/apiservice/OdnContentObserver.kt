/*
 * Converts an article XML string to JSON, drops empty photo groups, and parses the ARTICLE object
 * with Gson into OdnContentXmlData.ARTICLE for the next callback. XML without an ARTICLE object
 * goes to the error callback instead.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.xml.OdnContentXmlData

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONObject

class OdnContentObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (OdnContentXmlData.ARTICLE) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        // forceList turns paragraphs and both kinds of photo into JSON arrays even when the XML
        // holds a single element, so Gson sees a list either way.
        val jsonObject = XmlToJson.Builder(t)
            .forceList("/ARTICLE/PARAGRAPHES/PARAGRAPH")
            .forceList("/ARTICLE/PHOTOS/PHOTO")
            .forceList("/ARTICLE/IPHONE_PHOTOS/IPHONE_PHOTO")
            .build().toJson()
        val odnArticleObj = jsonObject?.opt("ARTICLE") as? JSONObject ?: run {
            error(IllegalStateException("Article XML has no ARTICLE element"))
            return
        }

        // Only an empty value is removed; a missing key gives "null" from toString and is left
        // alone.
        val photos = odnArticleObj.opt("PHOTOS").toString().trim()
        val iPhonePhotos = odnArticleObj.opt("IPHONE_PHOTOS").toString().trim()
        if (photos.isEmpty()) {
            odnArticleObj.remove("PHOTOS")
        }
        if (iPhonePhotos.isEmpty()) {
            odnArticleObj.remove("IPHONE_PHOTOS")
        }
        // Gson reads the cleaned ARTICLE object alone, not the outer wrapper.
        val rawData = Gson().fromJson(odnArticleObj.toString(), OdnContentXmlData.ARTICLE::class.java)

        next(rawData)
    }

    override fun onError(e: Throwable) = error(e)
}
