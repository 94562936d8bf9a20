/*
 * Queues ad log requests and runs them through one WebView. log and logData add to their queue and
 * start a load only when logViewIsLoading is false. After that, each onPageFinished calls
 * tryNextUrl to take the next item until both queues are empty and the flag is cleared. The two
 * queues and the flag are the state that callers and the WebView callback share.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.core.App
import com.zentetec.on.log.CLog
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.LinkedList

// loads the ad log urls and tracking tags one at a time in a hidden WebView; a tag is loaded
// with the ad server as base url so that its <script> tags load
class AdLogHelper {

    companion object {

        @Volatile
        private var INSTANCE: AdLogHelper? = null

        fun getInstance(): AdLogHelper =
                INSTANCE ?: synchronized(this) {
                    AdLogHelper().also { INSTANCE = it }
                }

        /**
         * A property form of getInstance whose getter is named instance for Java callers of the
         * companion.
         */
        val instance: AdLogHelper @JvmName("instance") get() = getInstance()
    }

    /**
     * True from the start of a load until tryNextUrl finds both queues empty; while it is true,
     * log and logData only add to their queues.
     */
    private var logViewIsLoading = false
    /**
     * Created with the application context when the helper is first built. It is private and never
     * added to a layout here, so it only fetches pages.
     */
    private var logView = WebView(App.getInstance())
    private val urlList = LinkedList<String>()
    private val dataList = LinkedList<String>()

    init {
        logView.settings.allowFileAccess = true
        logView.settings.javaScriptEnabled = true
        logView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        logView.webViewClient = object : WebViewClient() {
            // Only a finished page moves the queue on; onReceivedError only logs.
            override fun onPageFinished(view: WebView, url: String) {
                CLog.d("AdLogHelper", "loaded >> ${URLDecoder.decode(url, "UTF-8")}")
                tryNextUrl()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                CLog.d("AdLogHelper", "error >> $failingUrl")
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }

            // queued urls go first, then queued tracking tags
            @Synchronized
            fun tryNextUrl() {
                if (!urlList.isEmpty()) {
                    try {
                        logView.loadUrl(urlList.remove())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    if (!dataList.isEmpty()) {
                        try {
                            val dat = dataList.remove()
                            logView.loadDataWithBaseURL(AppConstant.AdValues.DOMAIN, "<html><body>$dat</body></html>", "text/html", "UTF-8", null)
                            CLog.d("AdLogHelper", "loaded onTrackingTag >> $dat")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // With both queues empty, the next log or logData call has to start the
                        // WebView again.
                        logViewIsLoading = false
                    }
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun log(url: String?) {
        // A null url is ignored.
        if (url == null) return
        CLog.d("AdLogHelper", "sendRequest >> ${URLDecoder.decode(url, "UTF-8")}")
        // The url is added first and the head is taken after. With an empty queue, the url loaded
        // is this one; otherwise it is the oldest waiting url.
        urlList.addLast(url)
        if (!logViewIsLoading) {
            if (!urlList.isEmpty()) {
                logViewIsLoading = true
                logView.loadUrl(urlList.remove())
            }

        }
    }

    fun logData(data: String) {
        // An empty tag is ignored, so no blank page is loaded.
        if (data.isEmpty()) {
            return
        }
        dataList.addLast(data)
        if (!logViewIsLoading) {
            if (!dataList.isEmpty()) {
                logViewIsLoading = true
                // The tag is wrapped in a bare html body. Its relative links resolve against
                // DOMAIN, so a tag img src="t.gif" fetches DOMAIN followed by t.gif.
                logView.loadDataWithBaseURL(AppConstant.AdValues.DOMAIN, "<html><body>${dataList.remove()}</body></html>", "text/html", "UTF-8", null)
            }

        }
    }
}
