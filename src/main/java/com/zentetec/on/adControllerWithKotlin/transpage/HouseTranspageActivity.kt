/*
 * Shows a full-screen ad page in a web view, sized and timed from the intent's content and target
 * strings plus the remote ad config. onCreate sets OpxTranspageController.transpageWillBack and
 * runs init. init parses the target string, schedules the auto-close runnable, lays out the
 * container and close button, configures the web view and loads the HTML or a default page. Back,
 * the close button, auto-close and a handled redirect all end in finish. finish, onPause while
 * finishing and onDestroy each reset transpageOpened, and the last two also cancel the pending
 * auto-close and clear the web view.
 */
package com.zentetec.on.adControllerWithKotlin.transpage

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView
import com.zentetec.on.utilities.WebViewHelper
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.log.CLog

class HouseTranspageActivity : BaseTranspageActivity() {

    companion object {
        const val TAG = "HouseTranspageActivity"
    }

    /**
     * Pixel height for the container and web view; it becomes MATCH_PARENT (-1) when the target
     * asks for "max".
     */
    private var adContentHeight = 0
    private var autoCloseHandler: Handler = Handler()
    /**
     * Seconds until auto-close; the 999 default stays when the target string splits into neither 2
     * nor 4 parts.
     */
    private var autoCloseDelay: Int = 999
    /**
     * Milliseconds before the close button appears, read from the remote config in init.
     */
    private var closeBtnAppearDelay: Int = 0
    private var closeOnRight: Boolean = true
    /**
     * Kept so that onPause and onDestroy can remove this same runnable from autoCloseHandler.
     */
    private var autoCloseRunnable: Runnable? = null
    private var adContentHtml: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transpage_house)
        OpxTranspageController.transpageWillBack = true
        init()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Cleanup runs only while finishing: a plain pause keeps the web view and the auto-close
        // timer alive.
        if (isFinishing) {
            OpxTranspageController.transpageOpened = false
            clearWebView()
            autoCloseHandler?.let { handler ->
                autoCloseRunnable?.let { runnable ->
                    handler.removeCallbacks(runnable)
                }
            }
        }
    }

    /**
     * Repeats the onPause cleanup for a destroy where isFinishing was false at pause; removing an
     * already removed callback does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        OpxTranspageController.transpageOpened = false
        clearWebView()
        autoCloseHandler?.let { handler ->
            autoCloseRunnable?.let { runnable ->
                handler.removeCallbacks(runnable)
            }
        }
    }

    /**
     * The base finish fires and clears finishCallback first, then the opened flag is reset.
     */
    override fun finish() {
        super.finish()
        OpxTranspageController.transpageOpened = false
    }

    private fun init() {
        // The default height is at least the activity height (screen minus status bar), or the
        // calcPx value for 504 against 320 if that is larger.
        adContentHeight = Math.max(App.instance.calcPx(320.0, 504.0), activityHeight)
        // Requires the remote ad config to be loaded; the !! throws if any link in the chain is
        // null.
        closeBtnAppearDelay = BasicConfigIns.config?.remoteSetting?.adConfig!!.tpCloseBtnDuration
        intent.extras?.let {
            adContentHtml = it.getString(CONTENT_STRING)
            // Target string holds "x:delay" or "x:height:delay:side"

            it.getString(TARGET_STRING, "").split(":").let {
                // Examples: "x:5" gives 2 parts and auto-close after 5 s. "x:400:10:l" gives
                // height min(calcPx(320, 400), calcPx(320, 1000)), 10 s and the button on the
                // left. "x:max:10:r" gives MATCH_PARENT. A missing target splits into one empty
                // part and keeps all defaults.
                when (it.size) {
                    2 -> {
                        autoCloseDelay = it[1].toInt()
                    }
                    4 -> {
                        if (it[1] matches Regex("\\d+")) {
                            adContentHeight = Math.min(App.instance.calcPx(320.0, it[1].toDouble()), App.instance.calcPx(320.0, 1000.0))
                        } else {
                            // Any other non-numeric height keeps the default set above.
                            if (it[1].equals("max", true)) {
                                adContentHeight = ViewGroup.LayoutParams.MATCH_PARENT
                            }
                        }
                        autoCloseDelay = it[2].toInt()
                        // Only "l", in any case, moves the button left; every other value keeps it
                        // on the right.
                        closeOnRight = !it[3].equals("l", true)
                    }
                }
            }
        }

        autoCloseRunnable = Runnable {
            // Skips finish when another path is already finishing the activity.
            if (!isFinishing) {
                finish()
            }
        }
        // Seconds become milliseconds, so the 999 default means 999000 ms.
        autoCloseHandler.postDelayed(autoCloseRunnable!!, (autoCloseDelay * 1000).toLong());

        // Prevent ad container click through
        findViewById<FrameLayout>(R.id.adContainer).setOnClickListener(null)
        // Capped at the screen height; MATCH_PARENT (-1) survives min unchanged, so it still means
        // match parent.
        findViewById<FrameLayout>(R.id.adContainer).layoutParams.height = Math.min(adContentHeight, screenHeight)

        // Close button
        (findViewById<ImageView>(R.id.closeBtn).layoutParams as FrameLayout.LayoutParams).also {
            // A new params object replaces the layout's own. It gives a square button of
            // calcPx(720.0, 58.0) in the chosen top corner, with margins of calcPx(320.0, 4.0).
            FrameLayout.LayoutParams(App.instance.calcPx(720.0, 58.0), App.instance.calcPx(720.0, 58.0)).also {
                if (closeOnRight) {
                    it.gravity = Gravity.TOP or Gravity.RIGHT
                } else {
                    it.gravity = Gravity.TOP or Gravity.LEFT
                }
                it.topMargin = App.instance.calcPx(320.0, 4.0)
                it.bottomMargin = App.instance.calcPx(320.0, 4.0)
                it.leftMargin = App.instance.calcPx(320.0, 4.0)
                it.rightMargin = App.instance.calcPx(320.0, 4.0)
                findViewById<ImageView>(R.id.closeBtn).layoutParams = it
            }
        }
        // Hidden first and shown after closeBtnAppearDelay ms, unless the activity is already
        // finishing by then.
        findViewById<ImageView>(R.id.closeBtn).visibility = View.GONE
        Handler().postDelayed({
            // UI delay according to config
            if (!isFinishing) {
                findViewById<ImageView>(R.id.closeBtn).visibility = View.VISIBLE
            }
        }, closeBtnAppearDelay.toLong())
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            if (!isFinishing)
                finish()
        }

        // Ad container
        (findViewById<CusAdWebView>(R.id.adWebView).layoutParams as FrameLayout.LayoutParams).also {
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
            // Negative heights fall back to MATCH_PARENT; positive ones are used as is, with the
            // view centred in the container.
            it.height = if (adContentHeight >= 0) adContentHeight else ViewGroup.LayoutParams.MATCH_PARENT
            it.gravity = Gravity.CENTER
            findViewById<CusAdWebView>(R.id.adWebView).layoutParams = it
        }

        // Configure WebView
        findViewById<CusAdWebView>(R.id.adWebView).setBackgroundColor(Color.BLACK)
        // Another !! on the remote config; tpHardwareAcc goes straight to the custom web view.
        findViewById<CusAdWebView>(R.id.adWebView).setHardwareAcceleration(BasicConfigIns.config?.remoteSetting?.adConfig!!.tpHardwareAcc)
        findViewById<CusAdWebView>(R.id.adWebView).setScrollEnable(false)
        findViewById<CusAdWebView>(R.id.adWebView).setFocusableInTouchMode(false)
        findViewById<CusAdWebView>(R.id.adWebView).setVerticalScrollBarEnabled(false)
        findViewById<CusAdWebView>(R.id.adWebView).setHorizontalScrollBarEnabled(false)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setAllowFileAccess(true)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setJavaScriptEnabled(true)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setLoadWithOverviewMode(true)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setUseWideViewPort(true)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setBuiltInZoomControls(false)
        findViewById<CusAdWebView>(R.id.adWebView).settings.setDisplayZoomControls(false)

        // Fixed text zoom so the system font scale does not change the ad layout
        findViewById<CusAdWebView>(R.id.adWebView).settings.setTextZoom(100)
        findViewById<CusAdWebView>(R.id.adWebView).setWebChromeClient(object : WebViewHelper.CusWebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                CLog.d(TAG, "onProgressChanged $newProgress")
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                CLog.d(TAG, "webview console: ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        })
        findViewById<CusAdWebView>(R.id.adWebView).setWebViewClient(object : WebViewHelper.CusWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The page stays invisible from start until onPageFinished sets alpha back to 1,
                // so partial rendering is not shown.
                findViewById<CusAdWebView>(R.id.adWebView).alpha = 0f
                CLog.d(TAG, "onPageStarted")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<CusAdWebView>(R.id.adWebView).alpha = 1f

                CLog.d(TAG, "onPageFinished")
            }

            override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                // When the app handles the URL itself, the activity closes 100 ms later on the
                // main looper. The returned value tells the web view client whether the load was
                // taken over.
                var webviewHandledRedirect: Boolean = App.instance.handleAdUrlRedirect(this@HouseTranspageActivity, url)
                if (webviewHandledRedirect) {
                    // Finish activity with small delay after redirection:
                    Handler(Looper.getMainLooper()).postDelayed({
                        finish()
                    }, 100)
                }
                return webviewHandledRedirect
            }
        })

        // Blank or missing content loads a fixed default ad page by URL instead.
        if (adContentHtml.isNullOrBlank()) {
            findViewById<CusAdWebView>(R.id.adWebView).loadUrl("https://ads-cdn.example/ads/defaultad.html")
        } else {
            // Content containing an "<html>" tag is loaded as is, and fragments are wrapped by
            // WebViewHelper.wrapHtmlContent. With a null base URL, Android loads the data as
            // about:blank.
            adContentHtml!!.let { adContent ->
                if (adContent.contains("<html>")) adContent else WebViewHelper.wrapHtmlContent(adContent)
            }!!.let { html ->
                findViewById<CusAdWebView>(R.id.adWebView).loadDataWithBaseURL(null,
                        html, "text/html", "utf-8", null)
            }
        }

    }

    /**
     * Only below API level N does it turn off JavaScript and destroy the web view; on N and later
     * it returns at once. Exceptions are caught and printed, so cleanup from onPause or onDestroy
     * cannot crash the activity.
     */
    private fun clearWebView() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return
        }

        try {
            findViewById<CusAdWebView>(R.id.adWebView)?.let { webview ->
                webview.settings.setJavaScriptEnabled(false)
                webview.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
