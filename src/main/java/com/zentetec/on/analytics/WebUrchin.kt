/*
 * Sends tracking hits in order through one off-screen WebView built on the App context.
 * sendRequest appends a URL to a FIFO list and starts a load only when idle. The WebView client's
 * callbacks then pull the next URL until the list is empty, which clears the loading flag. The
 * flag and the list are the state shared by these two paths.
 */
package com.zentetec.on.analytics

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zentetec.on.core.App
import com.zentetec.on.log.CLog

import java.net.URLDecoder
import java.util.LinkedList

/*
    Sends urchin tracking requests by loading them one after another
    in an off-screen WebView.
 */
class WebUrchin {
    /**
     * Stays true from the first load until a callback finds the list empty, so sendRequest does
     * not start a second load.
     */
    private var logViewIsLoading: Boolean = false
    private val logView: WebView = WebView(App.instance)
    private val urlList: LinkedList<String> = LinkedList()

    init {
        logView.settings.allowFileAccess = true
        logView.settings.javaScriptEnabled = true
        // With LOAD_NO_CACHE, every hit is fetched from the network rather than served from the
        // WebView cache.
        logView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        logView.webViewClient = object : WebViewClient() {

            // Page finish, the older error callback and sub-resource errors advance the queue, so
            // one failed hit does not stall the rest; main-frame failures still reach page finish.
            override fun onPageFinished(view: WebView, url: String) {
                CLog.d("WebUrchin","loaded >> ${URLDecoder.decode(url, "UTF-8")}")
                tryNextUrl()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                tryNextUrl()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only sub-resource errors advance here; main-frame failures are left to the
                // page-finish callback so the queue moves once per page.
                if (!request.isForMainFrame) {
                    super.onReceivedError(view, request, error)
                    tryNextUrl()
                }
            }

            @Synchronized
            fun tryNextUrl() {
                // remove() takes the head of the list, so hits load in the order they were queued.
                if (!urlList.isEmpty()) {
                    try {
                        logView.loadUrl(urlList.remove())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    logViewIsLoading = false
                }
            }
        }
    }

    fun sendRequest(url: String) {
        CLog.d("WebUrchin", "sendRequest >> ${URLDecoder.decode(url, "UTF-8")}")
        urlList.addLast(url)
        if (!logViewIsLoading && !urlList.isEmpty()) {
            logViewIsLoading = true
            logView.loadUrl(urlList.remove())
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: WebUrchin? = null
        val instance: WebUrchin
            get() = INSTANCE ?: kotlin.synchronized(this) {
                WebUrchin().also { INSTANCE = it }
            }
    }
}
