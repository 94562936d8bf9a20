/*
 * Serves three web resources from a SharedPreferences cache: native video HTML, an open
 * measurement script and an MRAID script. Each getter first asks needsJsUpdate or
 * needsNativeVideoHtmlUpdate whether 24 hours have passed since the last stored check time. If so,
 * it starts a background thread running one of the inner Runnable classes, which downloads the URL
 * and writes the body together with a new timestamp. The getter then reads what is already cached
 * on the calling thread, so freshly downloaded content is only seen by a later call. When nothing
 * is cached, it falls back to a bundled asset or, for MRAID, a live fetch.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ResourceLoader(context: Context?) {
    /**
     * Weak, so the loader does not keep the context alive. Once the context is collected, prefs
     * become null and the asset and fetch helpers receive a null context.
     */
    private var contextRef: WeakReference<Context>

    init {
        contextRef = WeakReference(context)
    }

    fun getNativeVideoHtmlResource(): String? {
        logger.debug(LOG_TAG, "getNativeVideoHtmlResource invoked!!")
        val prefs: SharedPreferences? =
            contextRef.get()?.getSharedPreferences(OM_PREFS_NAME, Context.MODE_PRIVATE)

        // The download runs on a new thread that this call does not wait for.
        if (needsNativeVideoHtmlUpdate(prefs)) {
            // update htmlResource and save to sp if needed.
            val url = "https://m.adnetwork.example/tpl/nativead-video-tpl-v2.html"
            val updateTask = UpdateNativeVideoHtmlRunnable(prefs, url)
            Thread(updateTask).start()
        } else {
            logger.warn(LOG_TAG, "getNativeVideoHtmlResource.doesn't need update this time")
        }

        val lastTimeMark: Long = prefs?.getLong(NATIVE_VIDEO_CHECK_TIME_KEY, 0L) ?: 0L
        logger.debug(LOG_TAG, "getNativeVideoHtmlResource.lastTimeMark : $lastTimeMark")

        val htmlResource: String = prefs?.getString(NATIVE_VIDEO_HTML_KEY, "") ?: ""
        logger.debug(LOG_TAG, "getNativeVideoHtmlResource.htmlResource : $htmlResource")

        // Both a non-zero check time and a non-empty body are required, because the Runnables
        // write the timestamp and body together only after a successful download. Otherwise the
        // bundled asset is returned.
        if (lastTimeMark != 0L && htmlResource.isNotEmpty()) {
            logger.debug(LOG_TAG, "------> getNativeVideoHtmlResource from sharedPreference")
            return htmlResource
        }
        return AdUtils.helpers.readAssetText(contextRef.get(), NATIVE_VIDEO_ASSET)
    }

    fun getOpenMeasurementServiceResource(): String? {
        logger.debug(LOG_TAG, "getOpenMeasurementServiceResource invoked!!")
        val prefs: SharedPreferences? =
            contextRef.get()?.getSharedPreferences(OM_PREFS_NAME, Context.MODE_PRIVATE)

        // The OM file and the MRAID file each keep their own check time and script under the same
        // key names, which works because they are separate SharedPreferences files.
        if (needsJsUpdate(prefs)) {
            // update serviceJs and save to sp if needed.
            val url = "https://m.adserver.example/om/omsdk-latest.js"
            val updateTask = UpdateServiceJsRunnable(prefs, url)
            Thread(updateTask).start()
        } else {
            logger.warn(LOG_TAG, "getOpenMeasurementServiceResource.doesn't need update this time")
        }

        val lastTimeMark: Long = prefs?.getLong(JS_CHECK_TIME_KEY, 0L) ?: 0L
        logger.debug(LOG_TAG, "getOpenMeasurementServiceResource.lastTimeMark : $lastTimeMark")

        val serviceJs: String = prefs?.getString(JS_KEY, "") ?: ""
        logger.debug(LOG_TAG, "getOpenMeasurementServiceResource.serviceJs : $serviceJs")

        if (lastTimeMark != 0L && serviceJs.isNotEmpty()) {
            logger.debug(
                LOG_TAG,
                "------> getOpenMeasurementServiceResource from sharedPreference"
            )
            return serviceJs
        }

        return AdUtils.helpers.readAssetText(contextRef.get(), OM_SDK_ASSET)
    }

    fun getMraidJsResource(): String? {
        logger.debug(LOG_TAG, "getMraidJsResource invoked!!")
        val prefs: SharedPreferences? =
            contextRef.get()?.getSharedPreferences(MRAID_PREFS_NAME, Context.MODE_PRIVATE)

        if (needsJsUpdate(prefs)) {

            // The yyyyMMdd stamp appended as a query changes once per calendar day, so the update
            // request uses a different URL each day while the result is still stored under JS_KEY.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val currentDateTime = sdf.format(Calendar.getInstance().time)

            // update serviceJs and save to sp if needed.
            val url = "https://m.adnetwork.example/sdk/a-mraid3.js?$currentDateTime"
            val urlForCacheLocal = "https://m.adnetwork.example/sdk/a-mraid3.js"
            val updateTask = UpdateServiceJsRunnable(prefs, url)
            Thread(updateTask).start()

            // In the update branch the cache is skipped entirely: the query-less URL is fetched on
            // the calling thread and its body returned, while the background thread refreshes the
            // stored copy.
            return AdUtils.helpers.fetchUrlBody(contextRef.get(), urlForCacheLocal)

        } else {
            logger.warn(LOG_TAG, "getMraidJsResource.doesn't need update this time")
            val url = "https://m.adnetwork.example/sdk/a-mraid3.js"

            val lastTimeMark: Long = prefs?.getLong(JS_CHECK_TIME_KEY, 0L) ?: 0L
            logger.debug(LOG_TAG, "getMraidJsResource.lastTimeMark : $lastTimeMark")

            val serviceJs: String = prefs?.getString(JS_KEY, "") ?: ""
            logger.debug(LOG_TAG, "getMraidJsResource.serviceJs : $serviceJs")

            if (lastTimeMark != 0L && serviceJs.isNotEmpty()) {
                logger.debug(
                    LOG_TAG,
                    "------> getMraidJsResource from sharedPreference"
                )
                return serviceJs
            }
            // Unlike the other getters, an empty cache here falls back to a live fetch rather than
            // a bundled asset.
            return AdUtils.helpers.fetchUrlBody(contextRef.get(), url)
        }
    }

    private fun needsNativeVideoHtmlUpdate(prefs: SharedPreferences?): Boolean {
        // Null prefs mean the context is gone. An update is still requested, but the Runnable then
        // has nowhere to store its result.
        if (prefs == null) {
            return true
        }
        val nowTime = System.currentTimeMillis()
        val lastTimeMark: Long = prefs.getLong(NATIVE_VIDEO_CHECK_TIME_KEY, 0L)
        logger.debug(LOG_TAG, "native-video-html-lastTimeMark : $lastTimeMark")
        // A missing key reads as 0, so the difference is the whole current epoch time and an
        // update is requested. If the last check was 10 hours ago, 36,000,000 < 86,400,000 ms and
        // no update is requested.
        return if (nowTime - lastTimeMark < CHECK_INTERVAL_MS) {
            false
        } else {
            true
        }
    }

    /**
     * Same rule as needsNativeVideoHtmlUpdate, but it reads JS_CHECK_TIME_KEY from whichever prefs
     * file the caller opened, OM or MRAID.
     */
    private fun needsJsUpdate(prefs: SharedPreferences?): Boolean {
        if (prefs == null) {
            return true
        }
        val nowTime = System.currentTimeMillis()
        val lastTimeMark: Long = prefs.getLong(JS_CHECK_TIME_KEY, 0L)
        logger.debug(LOG_TAG, "js-lastTimeMark : $lastTimeMark")
        return if (nowTime - lastTimeMark < CHECK_INTERVAL_MS) {
            false
        } else {
            true
        }
    }

    companion object {
        // Strings for internal Logging.
        private const val LOG_TAG = "ResourcesHelper"

        // SharedPreferences related.
        private const val OM_PREFS_NAME = "_vpon_0pen_measurement"
        private const val MRAID_PREFS_NAME = "_vp0n_mraid"
        private const val JS_CHECK_TIME_KEY = "_vpon_JS_last_check_time"
        private const val JS_KEY = "_vpon_Js"
        private const val NATIVE_VIDEO_CHECK_TIME_KEY =
            "_vpon_native_video_html_last_check_time"
        private const val NATIVE_VIDEO_HTML_KEY = "_vpon_native_video_html"

        // Local asset files and update interval.
        private const val OM_SDK_ASSET = "vpon_omsdk-v1.js"
        private const val NATIVE_VIDEO_ASSET = "vpon_native_video.html"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; the product becomes Long at the final factor.
         */
        private const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000.toLong()
    }

    /**
     * Stores the downloaded script with the current time under JS_KEY and JS_CHECK_TIME_KEY in the
     * prefs it was given, so one class serves both the OM and the MRAID file.
     */
    inner class UpdateServiceJsRunnable internal constructor(
        private val prefs: SharedPreferences?, private val jsUrl: String
    ) : Runnable {
        private val tag = "UpdateServiceJsRunnable"
        override fun run() {
            try {
                val body = AdUtils.helpers.fetchUrlBody(contextRef.get(), jsUrl)

                logger.debug(tag, "bodyResponse.body.string : $body")

                // A null or empty body leaves the old timestamp in place, so the next getter call
                // still sees the data as stale and starts another download.
                if (!body.isNullOrEmpty()) {
                    // Save the new js data and update the time.
                    prefs?.edit()?.putLong(JS_CHECK_TIME_KEY, System.currentTimeMillis())
                        ?.putString(JS_KEY, body)?.apply()
                    logger.debug(tag, "------> serviceJs updated!!")
                }
            } catch (e: IOException) {
                // Do nothing in exception, so we don't update the check-time.
            }
        }
    }

    /**
     * Same download-and-store pattern as UpdateServiceJsRunnable, but it writes the HTML keys,
     * which live in the OM prefs file.
     */
    inner class UpdateNativeVideoHtmlRunnable(
        private val prefs: SharedPreferences?,
        private val htmUrl: String
    ) : Runnable {
        private val tag = "UpdateNativeVideoHtmlRunnable"
        override fun run() {
            try {
                val body = AdUtils.helpers.fetchUrlBody(contextRef.get(), htmUrl)
                logger.debug(tag, "bodyResponse.body.string : $body")
                if (!body.isNullOrEmpty()) {
                    // Save the new html data and update the time.
                    prefs?.edit()?.putLong(NATIVE_VIDEO_CHECK_TIME_KEY, System.currentTimeMillis())
                        ?.putString(NATIVE_VIDEO_HTML_KEY, body)?.apply()
                    logger.debug(tag, "------> htmlContent updated!!")
                }
            } catch (e: IOException) {
                // Do nothing in exception, so we don't update the check-time.
            }
        }
    }
}
