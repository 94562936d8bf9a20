/*
 * A WebView subclass that hosts ad content and sets itself up in the constructor: full-size
 * layout, JavaScript and DOM storage on, file and content access off, and network images blocked.
 * It answers ad viewability callbacks by running short JavaScript snippets that call hooks on
 * window._internal_android in the loaded page. Every snippet is posted to the main looper, so
 * callbacks may arrive on any thread. loadUrl remembers the last distinct URL and adds a
 * cache-busting query parameter when the same URL is loaded again. The companion builds a
 * user-agent string with non-printable characters escaped.
 */
package pelvarix

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

open class AdWebView(context: Context) : WebView(context), AdController.ViewabilityListener {
    /**
     * Holds the last URL loaded through loadUrl that differed from the one before it. It starts as
     * about:blank, so the first real load takes the plain path.
     */
    var lastUrl: String

    init {
        configureSettings()
        contentDescription = "VponWebView"
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A scale of 0 leaves the initial zoom to WebView's default, which works with the wide
        // viewport and overview mode set in configureSettings.
        setInitialScale(0)
        isVerticalScrollBarEnabled = false
        // Remote debugging is on only when the host app is built debuggable. This is a static
        // WebView setting, so it applies to every WebView in the process.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        lastUrl = "about:blank"
    }

    open fun evaluateScript(jsString: String) {
        // WebView must be driven from the UI thread. Posting also means the script runs after the
        // current message, even when the caller is already on the main thread.
        Handler(Looper.getMainLooper()).post { evaluateOnUiThread(this, jsString) }
    }

    override fun onAdShown() {
        Logger.debug("VponWebView", "fireImpressionEvent")
        // The try/catch inside the snippet means a page without the bridge object only logs the
        // error to its console.
        evaluateScript("javascript:try{window._internal_android.onImpression();console.log(\"onImpression\");}catch(e){console.log(e);}")
    }

    /**
     * The page sees these hook names, not the listener's: hidden maps to onResume, clicked to
     * onPause and closed to onShow.
     */
    override fun onAdHidden() {
        Logger.debug("VponWebView", "fireResumeEvent")
        evaluateScript("javascript:try{window._internal_android.onResume();console.log(\"onResume\");}catch(e){console.log(e);}")
    }

    override fun onAdClicked() {
        Logger.debug("VponWebView", "firePauseEvent")
        evaluateScript("javascript:try{window._internal_android.onPause();console.log(\"onPause\");}catch(e){console.log(e);}")
    }

    override fun onAdClosed() {
        Logger.debug("VponWebView", "fireShowEvent")
        evaluateScript("javascript:try{window._internal_android.onShow();console.log(\"onShow\");}catch(e){console.log(e);}")
    }

    fun configureSettings() {
        setBackgroundColor(Color.TRANSPARENT)
        val settings = this.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setMediaPlaybackRequiresUserGesture(false)
        // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS pages may load HTTP
        // subresources.
        settings.setMixedContentMode(0)
        settings.domStorageEnabled = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.setGeolocationEnabled(true)
        settings.setDatabaseEnabled(true)
        // Network images start blocked. They appear only after setBlockLoadImage(false) is called.
        settings.setBlockNetworkImage(true)
    }

    fun clearWebData() {
        clearCache(true)
        clearHistory()
        // Images are blocked again after clearing, which returns the view to the state the
        // constructor left it in.
        setBlockLoadImage(true)
    }

    override fun loadUrl(url: String) {
        Logger.debug("VponWebView", "loadUrl($url) invoked!!")
        if (lastUrl == url) {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            builder.appendQueryParameter("_dynamic", System.currentTimeMillis().toString())
            super.loadUrl(builder.toString())
        } else {
            super.loadUrl(url)
            lastUrl = url
        }
    }

    fun setBlockLoadImage(block: Boolean) {
        settings.setBlockNetworkImage(block)
    }

    companion object {
        private fun evaluateOnUiThread(adWebView: AdWebView, jsString: String) {
            adWebView.evaluateJavascript(jsString, null)
        }

        fun getUserAgent(context: Context?): String {
            val defaultUA = try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                System.getProperty("http.agent")
            }
            val sb = StringBuilder()
            if (defaultUA != null) {
                val length = defaultUA.length
                for (i in 0 until length) {
                    val c = defaultUA[i]
                    if (c.code > 31 && c.code < 127) {
                        sb.append(c)
                    } else {
                        val hex = String.format("\\u%04x", c.code)
                        sb.append(hex)
                    }
                }
            }
            sb.append("(Mobile; pelvarix-sdk-a-v5.5.2)")
            return sb.toString()
        }
    }
}
