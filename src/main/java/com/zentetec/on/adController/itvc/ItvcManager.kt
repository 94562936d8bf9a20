/*
 * Fetches a pre-roll video ad in up to two stages and merges what it finds into one result. A
 * first-stage XML ad is requested through MasterApiService and parsed into ItvcV1. If its first
 * media link is not an .mp4 link, that link is requested as a second-stage VAST document and
 * parsed into ItvcV2. When the Rx chain completes, onItvcComplete folds both into an ItvcCombine
 * for the listener, while a Handler timer started by downloadItvc reports timeOut if the chain
 * runs longer than the configured milliseconds.
 */
package com.zentetec.on.adController.itvc

import android.os.Handler
import com.google.gson.Gson
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.adController.itvc.v1.ItvcV1
import com.zentetec.on.adController.itvc.v2.ItvcV2
import com.zentetec.on.apiservice.MasterApiService
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.JsonForceListManager
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Construction needs the remote config to be present down to itvc_timeout, because the `!!` in
 * init throws if any link in that chain is null.
 */
class ItvcManager(l: ItvcListener) {

    /**
     * downloadSuccess can receive null when neither stage produced a video path containing .mp4.
     */
    interface ItvcListener {
        fun downloadSuccess(result: ItvcCombine?)
        fun downloadFail()
        fun timeOut()
    }

    private val _adServerBaseUrl = AppConstant.AdValues.DOMAIN
    /**
     * Sent with every first-stage request as the ad version parameter.
     */
    private val _adVersionNumber = "9"

    private val mCompositeDisposable = CompositeDisposable()
    /**
     * The 5000 ms default is always replaced in init by the configured timeout.
     */
    private var msTimeOut = 5000

    private var listener: ItvcListener? = null

    private val handler: Handler = Handler()
    /**
     * Disposing first cancels the pending requests, so a late response cannot reach the listener
     * after timeOut.
     */
    private val rTimeOut = Runnable {
        dispose()
        listener?.timeOut()
    }

    private var _v1: ItvcV1? = null
    private var _v2: ItvcV2? = null
    /**
     * Stays null unless onItvcComplete finds a video path.
     */
    private var _result: ItvcCombine? = null

    init {
        listener = l
        val basicConfig = BasicConfigIns.getConfig()
        msTimeOut = basicConfig?.remoteSetting?.adConfig?.itvc_timeout!!
    }

    private fun startTimer() {
        // Removing any pending runnable first keeps repeated downloadItvc calls from stacking
        // several timeouts.
        stopTimer()
        handler.postDelayed(rTimeOut, msTimeOut.toLong())
    }

    private fun stopTimer() {
        handler.removeCallbacks(rTimeOut)
    }

    /**
     * The three fields are cleared before the chain starts so that data from an earlier run is
     * never merged into this one.
     */
    fun downloadItvc() {
        startTimer()
        _v1 = null
        _v2 = null
        _result = null
        startDownload()
    }

    fun release() {
        stopTimer()
        dispose()
    }

    fun dispose() {
        mCompositeDisposable.dispose()
    }

    private fun startDownload() {
        // If tag 105 has no itvc zone id, the `{zoneId}` placeholder is sent unchanged.
        var getStr = "pre-roll0-0={zoneId}"
        val iTvcNode = SiteMapIns.findTagByID(105)
        val iTvcID = iTvcNode?.adZone?.itvc
        if (!iTvcID.isNullOrBlank()){
            getStr = getStr.replace("{zoneId}", iTvcID)
        }

        // Each request swallows its own errors with onErrorResumeNext(empty). A failed first
        // request therefore lets the chain complete with _v1 null, so the listener gets
        // downloadSuccess(null) rather than downloadFail.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { _ ->
                    MasterApiService.Factory.create(_adServerBaseUrl)
                            .processV1(getStr, _adVersionNumber, App.getInstance().getLocalTimestamp())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { response ->
                                handleV1Data(response)
                            }
                            .onErrorResumeNext(Observable.empty())
                }
                .flatMap { _ ->
                    _v1?.let { r1 ->
                        val linkUrl = r1.mediaFile[0].url
                        // An .mp4 link already points at a playable video, so the second stage is
                        // skipped.
                        if (linkUrl.isNotEmpty() && linkUrl.contains(".mp4")) {
                            Observable.empty<String>()
                        } else {
                            // An empty link reaches this branch, where URL construction throws,
                            // and the chain ends in onError.
                            val aUrl = URL(linkUrl)
                            val v2BaseUrl = "${aUrl.protocol}://${aUrl.host}" + if (aUrl.port != -1) ":${aUrl.port}" else ""
                            val v2RelativeUrl = if (aUrl.query != null) "${aUrl.path}?${aUrl.query}" else aUrl.path
                            MasterApiService.Factory.create(v2BaseUrl).processV2(v2RelativeUrl)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext { response ->
                                        handleV2Data(response)
                                    }
                                    .onErrorResumeNext(Observable.empty())
                        }
                    } ?: Observable.empty()
                }
                .subscribe(object: Observer<String> {
                    // Registering the subscription lets dispose, release and the timeout cancel
                    // it.
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    // Emitted strings are ignored, because the parsed data is stored into _v1 and
                    // _v2 by the doOnNext steps.
                    override fun onNext(t: String) {

                    }

                    // The timer is stopped before the result is built, so timeOut cannot fire
                    // after success is reported.
                    override fun onComplete() {
                        stopTimer()
                        dispose()
                        onItvcComplete()
                        listener?.downloadSuccess(_result)
                    }

                    // Only errors outside the swallowed requests arrive here, for example a
                    // malformed second-stage link or an empty media list.
                    override fun onError(e: Throwable) {
                        stopTimer()
                        dispose()
                        listener?.downloadFail()
                    }

                })
    }

    internal fun handleV1Data(data: String) {
        try {
            // The byte-order mark U+FEFF is stripped so it does not disturb the XML-to-JSON
            // conversion.
            val adData = data.replace("\uFEFF", "")
            val xml = XmlToJson.Builder(adData).build()
            val root = JSONObject(xml.toString())

            val aRoot = JSONObject()
            // Each path may resolve to an object, an array or nothing, so formatToJSONArray turns
            // every field into an array before Gson maps it.
            aRoot.put("duration", formatToJSONArray(getContent(root, "VideoAdServingTemplate/Ad/InLine/Video/Duration")))
            aRoot.put("mediaFile", formatToJSONArray(getContent(root, "VideoAdServingTemplate/Ad/InLine/Video/MediaFiles/MediaFile")))
            aRoot.put("impression", formatToJSONArray(getContent(root, "VideoAdServingTemplate/Ad/InLine/Impression")))
            aRoot.put("tracking", formatToJSONArray(getContent(root, "VideoAdServingTemplate/Ad/InLine/TrackingEvents/Tracking")))
            aRoot.put("clickThrough", formatToJSONArray(getContent(root, "VideoAdServingTemplate/Ad/InLine/Video/VideoClicks/ClickThrough")))

            val forceListManager = JsonForceListManager()
            forceListManager.forceList("/impression/URL")
            forceListManager.formatObject(aRoot)

            _v1 = Gson().fromJson(aRoot.toString(), ItvcV1::class.java)
            CLog.d("yyr_test", "_v1 > $_v1")

        } catch (e: Exception) {
            e.printStackTrace()
            CLog.d("yyr_test", "_v1 Exception > ${e.message}")
        }
    }

    /**
     * Mirrors handleV1Data using VAST element paths and without the force-list step. A failure
     * here leaves _v2 null.
     */
    internal fun handleV2Data(data: String) {
        try {
            val adData = data.replace("\uFEFF", "")
            val xml = XmlToJson.Builder(adData).build()
            val root = JSONObject(xml.toString())

            val aRoot = JSONObject()
            aRoot.put("duration", formatToJSONArray(getContent(root, "VAST/Ad/InLine/Creatives/Creative/Linear/Duration")))
            aRoot.put("mediaFile", formatToJSONArray(getContent(root, "VAST/Ad/InLine/Creatives/Creative/Linear/MediaFiles/MediaFile")))
            aRoot.put("impression", formatToJSONArray(getContent(root, "VAST/Ad/InLine/Impression")))
            aRoot.put("tracking", formatToJSONArray(getContent(root, "VAST/Ad/InLine/Creatives/Creative/Linear/TrackingEvents/Tracking")))
            aRoot.put("clickThrough", formatToJSONArray(getContent(root, "VAST/Ad/InLine/Creatives/Creative/Linear/VideoClicks/ClickThrough")))

            _v2 = Gson().fromJson(aRoot.toString(), ItvcV2::class.java)
            CLog.d("yyr_test", "_v2 > $_v2")

        } catch (e: Exception) {
            e.printStackTrace()
            CLog.d("yyr_test", "_v2 Exception > ${e.message}")
        }
    }

    /**
     * v1 supplies duration, video, destination and tracking lists. v2, when present, replaces the
     * video and the destination and appends its URLs to the same lists, so impressions and events
     * from both stages are reported together.
     */
    private fun onItvcComplete() {
        val imp = JSONArray()
        val start = JSONArray()
        val midpoint = JSONArray()
        val firstQuartile = JSONArray()
        val thirdQuartile = JSONArray()
        val complete = JSONArray()
        var dur = ""
        var video = ""
        var dest = ""

        // v1
        _v1?.let { v1 ->

            video = ""
            dur = ""
            dest = ""

            // The predicate `it <= ' '` trims whitespace and control characters at both ends.
            if (v1.duration.isNotEmpty()) dur = v1.duration[0].trim { it <= ' ' }
            if (v1.mediaFile.isNotEmpty()) video = v1.mediaFile[0].url.trim { it <= ' ' }
            if (v1.clickThrough.isNotEmpty()) dest = v1.clickThrough[0].url.content.trim { it <= ' ' }

            for (i in v1.impression) {
                for (u in i.url) {
                    imp.put(u.content.trim { it <= ' ' })
                }
            }

            for (e in v1.tracking) {
                when {
                    // Event names match without regard to case. Any other event name is dropped.
                    e.event.equals("start", true) -> start.put(e.url.content.trim { it <= ' ' })
                    e.event.equals("midpoint", true) -> midpoint.put(e.url.content.trim { it <= ' ' })
                    e.event.equals("firstQuartile", true) -> firstQuartile.put(e.url.content.trim { it <= ' ' })
                    e.event.equals("thirdQuartile", true) -> thirdQuartile.put(e.url.content.trim { it <= ' ' })
                    e.event.equals("complete", true) -> complete.put(e.url.content.trim { it <= ' ' })
                }
            }
        }

        // v2: the video path comes only from the v2 media files
        _v2?.let { v2 ->

            video = ""

            // Because video is cleared above, a v2 that has no .mp4 entry discards v1's video, and
            // then no result is built.
            if (v2.mediaFile.isNotEmpty()) {
                for (e in v2.mediaFile) {
                    // When several entries contain .mp4, the last one wins.
                    if (e.content.contains(".mp4")) {
                        video =  e.content.trim { it <= ' ' }
                    }
                }
            }

            // The destination is overridden only when v2 has a click-through. Otherwise v1's value
            // is kept.
            if (v2.clickThrough.isNotEmpty()) dest = v2.clickThrough[0].trim { it <= ' ' }

            for (i in v2.impression) {
                imp.put(i.content.trim { it <= ' ' })
            }

            for (e in v2.tracking) {
                when {
                    e.event.equals("start", true) -> start.put(e.content.trim { it <= ' ' })
                    e.event.equals("midpoint", true) -> midpoint.put(e.content.trim { it <= ' ' })
                    e.event.equals("firstQuartile", true) -> firstQuartile.put(e.content.trim { it <= ' ' })
                    e.event.equals("thirdQuartile", true) -> thirdQuartile.put(e.content.trim { it <= ' ' })
                    e.event.equals("complete", true) -> complete.put(e.content.trim { it <= ' ' })
                }
            }
        }

        // result
        try {
            // An empty video leaves _result null, and that null is passed on to downloadSuccess.
            if (video.isNotEmpty()) {
                var result = JSONObject()
                result.put("duration", dur)
                result.put("videoPath", video)
                result.put("destination", dest)

                result.put("impression", imp)
                result.put("start", start)
                result.put("midpoint", midpoint)
                result.put("firstQuartile", firstQuartile)
                result.put("thirdQuartile", thirdQuartile)
                result.put("complete", complete)

                _result = Gson().fromJson(result.toString(), ItvcCombine::class.java)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }



    /**
     * Normalises a value to an array: null becomes an empty array, an array is returned as is, and
     * any other value is wrapped as the single element.
     */
    private fun formatToJSONArray(obj: Any?): JSONArray {
        return when (obj) {
            null -> {
                JSONArray()
            }
            is JSONArray -> {
                obj
            }
            else -> {
                JSONArray().apply {
                    put(obj)
                }
            }
        }
    }


    /**
     * Walks a slash-separated path through objects. At an array step it reads the field from
     * element 0. A missing key, an empty array or invalid arguments raise JSONException, and the
     * method then returns null. If it reaches a scalar value before the path ends, the remaining
     * nodes match no branch, so that scalar is returned.
     */
    private fun getContent(root: JSONObject?,  jsonPath: String?): Any? {
        var arr: Any? = root
        try {
            if (root == null || jsonPath == null || jsonPath.isEmpty()) {
                throw JSONException("getContent(<root>, <jsonPath>) > parameters not valid")
            }

            // Trailing empty segments are dropped here, and the isNotEmpty check below skips
            // leading or doubled slashes.
            val nodes = jsonPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (n in nodes) {
                if (n.isNotEmpty()) {
                    when (arr) {
                        is JSONObject -> {
                            arr = arr.get(n)
                        }
                        is JSONArray -> {
                            // getJSONObject(0) throws when the array is empty or its first element
                            // is not an object, which also yields null.
                            arr = arr.getJSONObject(0).get(n)
                        }
                    }
                }

            }

        } catch (ignored: JSONException) {
            return null
        }

        return arr
    }

}
