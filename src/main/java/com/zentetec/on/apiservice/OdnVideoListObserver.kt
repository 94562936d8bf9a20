/*
 * Turns each XML string the Observable emits into OdnVideoData, converting it to JSON with
 * XmlToJson and parsing that with Gson, then passes it to next; completion and errors reach their
 * callbacks, and each subscription joins the manager's mCompositeDisposable.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.xml.OdnVideoData
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class OdnVideoListObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (video: OdnVideoData) -> Unit,
    private val error: () -> Unit
): Observer<String> {

    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        // forceList keeps /newsUrlList/news/video_url a JSON array even when the XML holds a
        // single element.
        val res: String =
            XmlToJson
                .Builder(t)
                .forceList("/newsUrlList/news/video_url")
                .build()
                .toString()

        val videodata: OdnVideoData = Gson().fromJson(res, OdnVideoData::class.java)
        next(videodata)
    }

    override fun onError(e: Throwable) {
        error()
    }
}
