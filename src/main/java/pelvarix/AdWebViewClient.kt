/*
 * Tracks one ad page load at a time for an AdController and reports its outcome to the
 * controller's lifecycle listener. onPageStarted reports attachment and arms a 3-second timeout.
 * The timeout then races against page finish and load errors, and two shared flags decide the
 * winner. Finishing an https page or an error on the banner URL disarms the timeout, while a fired
 * timeout suppresses a later created report. Requests whose last path segment is mraid.js are
 * answered from a local resource, which also marks the controller ready.
 */
package pelvarix

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vpon.ads.VponAdRequest
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

class AdWebViewClient(private val adController: AdController) : WebViewClient() {
    private val logTag: String = "VponWebViewClient"
    /**
     * Taken once, when the client is constructed.
     */
    private var webViewStateListener: AdController.WebViewLifecycleListener = adController.getState()

    // Whether the current page load may still be reported as timed out
    private var timeoutArmed: Boolean = true
    // Whether the load timeout has already fired for the current page
    private var timeoutFired: Boolean = false
    // Handler and callback of the pending load timeout, if any
    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null

    override fun onLoadResource(view: WebView?, url: String) {
        super.onLoadResource(view, url)
        Logger.debug(logTag, "onLoadResource($url)")
    }

    override fun onPageFinished(view: WebView, url: String?) {
        Logger.debug(logTag, "onPageFinished($url) invoked!!")
        super.onPageFinished(view, url)
        if (adController.getAdConfig() == null) {
            Logger.debug(logTag, "getAdData null, WebViewStateListener.onPageFinished skipped")
            return
        }
        val adConfig = adController.getAdConfig()
        if (adConfig?.getBannerUrl() == null) {
            Logger.debug(logTag, "getAdData().getBannerUrl() null, WebViewStateListener.onPageFinished skipped")
            return
        }
        val viewUrl = view.url
        // Any URL containing "https" anywhere, even in its query, disarms the timeout, whether or
        // not it is the banner page. Only an exact match with the banner URL reports created, and
        // only when the timeout has not already reported destroyed. For example, a banner that
        // finishes at 3.5 s gets no created report.
        if (viewUrl != null && url != null && url.contains("https")) {
            timeoutArmed = false
            val config = adController.getAdConfig()
            if (config?.getBannerUrl() == url) {
                if (timeoutFired) {
                    return
                }
                webViewStateListener.onWebViewCreated(view)
            }
            return
        }
        Logger.debug(logTag, "url null or doesn't contains https, WebViewStateListener.onPageFinished skipped")
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        Logger.debug(logTag, "onPageStarted($url) invoked!!")
        super.onPageStarted(view, url, favicon)

        // about:blank loads are not reported as attached, but they still rearm the timeout below.
        if ("about:blank" != url && view != null) {
            webViewStateListener.onWebViewAttached(view)
        }

        timeoutArmed = true
        timeoutFired = false
        // The previous load's pending timeout is cancelled, so only the latest load can time out.
        // Handler() binds to the current thread's looper, which here is the UI thread.
        timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
        val handler = Handler()
        val runnable = Runnable {
            // Destroyed is reported only if nothing disarmed the timeout within 3000 ms.
            // timeoutFired then stops onPageFinished from reporting created for this load.
            if (timeoutArmed) {
                Logger.debug(logTag, "onPageStarted load page timeout")
                if (view != null) {
                    webViewStateListener.onWebViewDestroyed(view)
                }
                timeoutFired = true
            }
        }
        timeoutHandler = handler
        timeoutRunnable = runnable
        handler.postDelayed(runnable, 3000)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Logger.debug(logTag, "onReceivedError:$description")
        // Errors are acted on here only on API 21 and 22, and only when the main banner URL fails.
        // Disarming the timeout stops a second, destroyed report for the same load.
        if (adController.getAdConfig() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
        }
        val config = adController.getAdConfig()
        if (config?.getBannerUrl() == failingUrl) {
            timeoutArmed = false
            adController.notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        Logger.debug(logTag, "onReceivedError:$error")
        // The platform calls this overload from API 23 on, while the older overload handles 21 and
        // 22.
        if (adController.getAdConfig() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val config = adController.getAdConfig()
        if (config?.getBannerUrl().toString() == request.url.toString()) {
            timeoutArmed = false
            adController.notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
        }
    }

    /**
     * On API 21 and up this returns null, leaving requests to the request-based overload. Matching
     * uses only the last path segment, so any host or directory ending in mraid.js is served
     * locally.
     */
    override fun shouldInterceptRequest(view: WebView?, urlStr: String): WebResourceResponse? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val url = Uri.parse(urlStr)
            if (url != null) {
                val path = url.lastPathSegment
                val result = interceptMraid(path)
                if (result != null) {
                    return result
                }
            }
            super.shouldInterceptRequest(view, urlStr)
        } else {
            null
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null result from interceptMraid lets the WebView fetch the resource normally.
            if (request.url != null && request.url.lastPathSegment != null) {
                interceptMraid(request.url.lastPathSegment)
            } else {
                super.shouldInterceptRequest(view, request)
            }
        } else {
            null
        }
    }

    /**
     * The controller is marked ready before the script is read, so it stays ready even if reading
     * fails and the request falls back to the network. The script is served as text/html in UTF-8.
     */
    private fun interceptMraid(path: String?): WebResourceResponse? {
        Logger.debug(logTag, ">>>>>>> shouldInterceptRequest $path")
        if (MRAID_SCRIPT_NAME == path) {
            Logger.debug(logTag, "include mraid.js")
            adController.setReady(true)
            try {
                return WebResourceResponse("text/html", "UTF-8", loadMraidScriptStream())
            } catch (e: IOException) {
                // fall back to the regular request
            }
        }
        return null
    }

    @Throws(IOException::class)
    private fun loadMraidScriptStream(): ByteArrayInputStream {
        var inputSource: ByteArrayInputStream? = null
        var outputStream: ByteArrayOutputStream? = null

        try {
            val loader = ResourceLoader(adController.getContext())
            val mraid = loader.getMraidJsResource()

            inputSource = ByteArrayInputStream(mraid!!.toByteArray(Charsets.UTF_8))
            outputStream = ByteArrayOutputStream()

            val buffer = ByteArray(1024)
            var len: Int
            while (true) {
                len = inputSource!!.read(buffer)
                // read returns -1 at the end of the stream, which ends the copy.
                if (len <= -1) break
                outputStream.write(buffer, 0, len)
            }
            outputStream.flush()

            val inputByteArray = outputStream.toByteArray()
            return ByteArrayInputStream(inputByteArray)
        } catch (e: IOException) {
            val msg = e.message
            if (msg != null) {
                Logger.error(logTag, msg, e)
            }
            // Rethrowing lets interceptMraid return null and fall back to the regular request.
            throw e
        } finally {
            try {
                outputStream?.close()
            } catch (ignored: IOException) {
            }
            try {
                inputSource?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    companion object {
        /**
         * Compared against the request's last path segment only, so the match is by file name.
         */
        const val MRAID_SCRIPT_NAME = "mraid.js"
    }
}
