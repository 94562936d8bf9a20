/*
 * Turns a raw JSON array string into ContentData for the next callback, working only from the
 * first array element. Photo fields numbered 1 to thumbnail_count are gathered by hand from that
 * element, the whole text is then parsed by Gson, and the gathered photos are set on the result.
 * Any parse failure or an empty article id is sent to the error callback instead.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.data.gson.ContentJsonParseException
import com.zentetec.on.log.CrashlyticsLog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONArray

class NewsContentObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val articleId: String,
    private val error: (Throwable) -> Unit,
    private val next: (ContentData) -> Unit
) : Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(rawJsonText: String) {
        // The article id and the raw response are recorded as custom keys before any parsing.
        CrashlyticsLog.customKey("getNewsContentData articleId", articleId)
        CrashlyticsLog.customKey("getNewsContentData onNext", rawJsonText)
        // Numbered video thumbnail keys are merged into a single key
        val modifiedJsonText = rawJsonText.replace("video_thumbnail_\\d".toRegex(), "video_thumbnail")
        // An invalid JSON array or an empty one fails here and is reported with the unmodified
        // text.
        val jsonObject = try {
            JSONArray(modifiedJsonText).getJSONObject(0)
        } catch (e: Exception) {
            error(ContentJsonParseException("getNewsContentData() onNext", rawJsonText))
            return
        }
        // A missing or non-numeric count such as "" or "abc" becomes 0 and no photos are built;
        // "3" reads caption_1 through original_3.
        val photoCount = jsonObject.optString("thumbnail_count").trim().toIntOrNull() ?: 0
        val photos = ArrayList<ContentData.Photo>()
        if (photoCount > 0) {
            for (i in 1..photoCount) {
                val photo = ContentData.Photo(
                    caption = jsonObject.optString("caption_$i"),
                    smallthumbnail = jsonObject.optString("smallthumbnail_$i"),
                    thumbnail = jsonObject.optString("thumbnail_$i"),
                    original = jsonObject.optString("original_$i")
                )
                photos.add(photo)
            }
        }

        val contentData = try {
            // Gson parses the text a second time and keeps only the first element.
            Gson().fromJson(modifiedJsonText, Array<ContentData>::class.java)[0]
        } catch (e: Exception) {
            error(ContentJsonParseException("getNewsContentData() onNext", rawJsonText))
            return
        }

        // An empty articleId counts as an invalid response.
        if (contentData.articleId.isEmpty()) {
            error(ContentJsonParseException("getNewsContentData() onNext", rawJsonText))
            return
        }

        // The photos built above replace whatever Gson set for photo.
        contentData.photo = photos
        next(contentData)
    }

    override fun onError(e: Throwable) = error(e)
}
