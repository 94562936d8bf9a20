/*
 * Turns an ad server response into a loaded ad or an error code sent to the controller. Retrofit
 * calls onResponse or onFailure, and the body is read, sorted into JSON or XML, and parsed. Each
 * parse is given adData and stores the result back there, so tracking URLs carry over between
 * wrapper hops. A new click-through URL is recorded and passed to the controller with this same
 * callback, so the next response takes this path again.
 */
package pelvarix

import com.vpon.ads.VponAdRequest
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The SspAdCallback is invoked when the api load finishes or an error occurs.
 */
internal class SspAdCallback(val controller: VideoPlayer?) : AdEventListener,
    Callback<ResponseBody> {
    val logTag: String = "SspAdCallback"

    /**
     * Shared across hops, so its tracking URL count limits how deep wrappers go.
     */
    var adData = VastAd()

    fun dispatchAdData(vponAdData: VastAd) {
        controller!!.onAdLoaded(vponAdData)
    }

    fun loadWrappedAd(wrapData: VastAd) {
        // Recording the URL first lets hasTrackingUrl reject it on the next response, so a wrapper
        // pointing back to itself is not loaded twice.
        val tmp = wrapData.clickThroughUrl
        if (tmp != null) {
            adData.addTrackingUrl(tmp)
        }

        val wrapUrl = wrapData.clickThroughUrl
        controller!!.loadWrapUrl(wrapUrl, this)
    }

    // API request fails.
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {
        Logger.e(logTag, "onFailure(${t.message})")
        reportError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
    }

    // API returns a response.
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val responseBody = response.body()
        if (responseBody != null) {
            try {
                val responseStr = responseBody.string()
                Logger.d(logTag, "responseStr : $responseStr")

                val format = Helpers.getFormatType(responseStr)
                Logger.d(logTag, "docType : $format")

                // Only UnknownType returns early with INTERNAL_ERROR, and finally still closes the
                // body; any other unlisted format gives null and ends as NO_FILL.
                val ad = when (format) {
                    Helpers.JsonType -> {
                        parseJsonAd(responseStr)
                    }
                    Helpers.XmlType -> {
                        parseDocument(responseStr)
                    }
                    Helpers.UnknownType -> {
                        reportError(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
                        return
                    }
                    else -> {
                        null
                    }
                }

                if (ad == null) {
                    reportError(VponAdRequest.VponErrorCode.NO_FILL)
                } else {
                    val wrapUrl = ad.clickThroughUrl
                    // Branch order matters: with five tracking URLs and a new click-through URL,
                    // the first branch fails on the count and the second reports the depth limit.
                    when {
                        wrapUrl != null
                                && !ad.hasTrackingUrl(wrapUrl)
                                && ad.trackingUrlCount < 5 -> {
                            loadWrappedAd(ad)
                        }
                        ad.trackingUrlCount >= 5 -> {
                            controller?.onWrapperDepthExceeded(ad)
                            reportError(VponAdRequest.VponErrorCode.NO_FILL)
                        }
                        ad.firstCreative != null -> {
                            dispatchAdData(ad)
                        }
                        else -> {
                            reportError(VponAdRequest.VponErrorCode.NO_FILL)
                        }
                    }
                }

            } catch (e: IOException) {
                reportError(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
            } catch (e: JSONException) {
                reportError(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
            } finally {
                // Runs on every path through the try, including the early return and caught
                // exceptions.
                responseBody.close()
            }
        } else {
            reportError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
        }
    }

    fun reportError(vponErrorCode: VponAdRequest.VponErrorCode) {
        controller!!.onAdFailed(vponErrorCode)
    }

    @Throws(JSONException::class, IOException::class)
    fun parseJsonAd(responseStr: String): VastAd? {
        val root = JSONObject(responseStr)

        // A missing field throws JSONException, which onResponse turns into INTERNAL_ERROR.
        val status = root.getString("status")
        // Fails with a JSONException when the field is missing.
        root.getString("errorMessage")
        if (status == "ok") {
            val ads = root.getJSONArray("ads")
            // An empty array still returns adData unparsed, so the caller checks its creative
            // rather than reporting NO_FILL straight away.
            if (ads.length() > 0) {
                val adJson = ads.getJSONObject(0)
                    .getString("content")
                adData = VastUtility(adJson).parseVast(adData)
            }
            return adData
        }
        return null
    }

    @Throws(IOException::class)
    fun parseDocument(responseStr: String): VastAd {
        adData = VastUtility(responseStr).parseVast(adData)
        return adData
    }
}
