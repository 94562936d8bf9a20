/*
 * Converts a news list XML string to JSON text, strips empty thumbnail fields, and parses the
 * result with Gson into OdnNewsLisData for the next callback.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.xml.OdnNewsLisData

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class OdnNewsListObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (OdnNewsLisData) -> Unit,
    private val error: (Throwable) -> Unit
) : Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(xmlText: String) {
        // The replacements match only an empty field followed by a comma, so an empty thumbnail
        // that is last in its object is kept.
        val jsonObject = XmlToJson.Builder(xmlText).build().toString()
        // Empty thumbnail fields are dropped before parsing
        val modifiedText = jsonObject
            .replace("\"LARGE_THUMBNAIL\":\"\",", "")
            .replace("\"THUMBNAIL\":\"\",", "")

        val rawData = Gson().fromJson(modifiedText, OdnNewsLisData::class.java)

        next(rawData)
    }

    override fun onError(e: Throwable) = error(e)
}
