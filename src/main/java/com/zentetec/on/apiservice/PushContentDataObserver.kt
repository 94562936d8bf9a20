/*
 * Turns a JSON array string into one ContentData and passes it to a callback. onNext normalises
 * numbered video thumbnail names, gathers the first record's numbered photo fields into Photo
 * objects, then lets Gson map the rest and attaches the photo list.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.ContentData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONArray

class PushContentDataObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val nextCallback: (ContentData) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<String> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        // Every occurrence of video_thumbnail followed by a digit, in keys or values alike,
        // becomes video_thumbnail.
        val tempContent =
            t.replace(
                "video_thumbnail_\\d".toRegex(),
                "video_thumbnail"
            )
        val tempJson = JSONArray(tempContent).getJSONObject(0)
        // A missing count gives an empty string, which toInt rejects with an exception; a count of
        // 3 reads the fields suffixed 1 to 3.
        val thumbCount = tempJson.optString("thumbnail_count").toInt()
        // Photos are stored as numbered flat keys, collected here into a list
        val photoBlock = ArrayList<ContentData.Photo>()
        if (thumbCount > 0) {
            for (index in 1..thumbCount) {
                val caption = tempJson.optString("caption_$index")
                val smallThumb = tempJson.optString("smallthumbnail_$index")
                val thumb = tempJson.optString("thumbnail_$index")
                val original = tempJson.optString("original_$index")
                photoBlock.add(ContentData.Photo(caption, smallThumb, thumb, original))
            }
        }
        val data = Gson().fromJson(tempContent, Array<ContentData>::class.java)
        // The photo list built from the flat numbered keys replaces whatever Gson set for photo.
        data[0].photo = photoBlock
        nextCallback(data[0])
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
