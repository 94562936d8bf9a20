/*
 * Builds and shows an HTML house ad from an OpenXAD object inside a host FrameLayout, using one or
 * two WebViews inflated from a layout. Construction parses the ad's target string and HTML into a
 * normal part, an optional expand part, pixel heights, a padding color, a close-button side and an
 * auto-close delay, then configures whichever WebViews have content. loadAd attaches the
 * container, sizes and positions the chosen view, and stores a deferred load task. The layout
 * listener runs that task once the container first gets a width. When an expand ad is shown, its
 * close button or a timer set after its page finishes swaps in the normal ad and slides the expand
 * part away.
 */
package com.zentetec.on.adControllerWithKotlin

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.utilities.WebViewHelper
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.margin

/**
 * All parsing and WebView setup happen in init, so a new instance is ready for loadAd at once;
 * stockCode is only passed on to the HTML replacement step.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class HouseAdController(context: Context, rootView: FrameLayout,
                        adType: OpxAdController.AdType,
                        adObj: OpenXAD,
                        val stockCode: String? = null
) : AdViewController(context,rootView,adType)
{

    companion object {
        const val TAG = "HouseAdController"
    }

    /**
     * Marker that splits a skinner template (target "s:"); only the second part is kept as the ad
     * HTML.
     */
    private val SKINNER_SEPARATOR = "skinnerbannerseperator"
    /**
     * HTML chosen by parseAdHtml before it is split on EXPAND_SEPARATOR; it stays null if a
     * skinner template has no separator.
     */
    private var html: String? = null
    /**
     * Marker that splits ad HTML into the expand part (before it) and the normal part (after it).
     */
    private val EXPAND_SEPARATOR = "expandbannerseparator"
    /**
     * Splits target into fields, e.g. "db:120:ffffff" gives ["db", "120", "ffffff"].
     */
    private val TARGET_SEPARATOR = ":"
    /**
     * Set only when parseAdHtml reaches its end without throwing; it gates WebView setup in init.
     */
    private var htmlParsedSuccess = false
    private var normalAdHtml: String? = null
    private var expandAdHtml: String? = null
    private var target: String? = null
    private lateinit var houseAdObj: OpenXAD
    private lateinit var houseAdContainer : LinearLayout
    private lateinit var normalAdViewContainer :ConstraintLayout
    private lateinit var expandAdViewContainer :ConstraintLayout
    private lateinit var normalAdView : CusAdWebView
    private lateinit var expandAdView : CusAdWebView
    private lateinit var contentAdTopDivider: ConstraintLayout
    private lateinit var contentAdBotmDivider: ConstraintLayout
    /**
     * Deferred load built by loadAd and run by the layout listener when the container first gets a
     * nonzero width.
     */
    private var loadWebViewTask : Runnable? = null
    /**
     * Stays 0 for a target that matches none of the parseAdHtml branches.
     */
    private var normalAdViewHeight = 0
    /**
     * Set only for "eb:" targets; 0 otherwise.
     */
    private var expandAdViewHeight = 0
    /**
     * Reference width for scaling heights and offsets, as in screenWidth / 320 times a height.
     */
    private val SCREEN_WIDTH = 320.0
    /**
     * Set from the fifth "eb:" field; "l" in any case puts the close button on the left.
     */
    private var closeBtnOnRight = true
    /**
     * Seconds the expand ad stays after its page finishes; 5 unless an "eb:" target gives a fourth
     * field.
     */
    private var timeToEscape = 5
    private lateinit var adContainer : ConstraintLayout
    /**
     * Used as the rootView background only when needPadding is true.
     */
    private var paddingColor = "#ffffff"
    private var closeBtn : ImageView? = null
    /**
     * Makes the load task one-shot, so WebView content is loaded at most once per instance.
     */
    private var adIsLoaded = false
    private var needPadding = false
    /**
     * Tag from the most recent doReplacement call; loadAd logs it.
     */
    private var trackingTag = ""

    init {
        CLog.d("new_ad_test","HouseAdController init")
        houseAdObj = adObj
        val layoutInflater : LayoutInflater = LayoutInflater.from(context)
        // Inflated without a parent so that loadAd can add it to rootView with its own layout
        // params.
        houseAdContainer = layoutInflater.inflate(R.layout.layout_ad_house, null) as LinearLayout
        normalAdViewContainer = houseAdContainer.findViewById(R.id.normalAdViewContainer)
        expandAdViewContainer = houseAdContainer.findViewById(R.id.expandAdViewContainer)
        normalAdView = houseAdContainer.findViewById(R.id.normalAdView)
        expandAdView = houseAdContainer.findViewById(R.id.expandAdView)
        contentAdTopDivider = houseAdContainer.findViewById(R.id.contentAdTopDivider)
        contentAdBotmDivider = houseAdContainer.findViewById(R.id.contentAdBotmDivider)
        adContainer = houseAdContainer.findViewById(R.id.adContainer)
        // Runs on every layout pass but acts only when the width goes from zero to nonzero, the
        // first point where the WebView can load at a real width.
        houseAdContainer.addOnLayoutChangeListener { v,
                                                     left,
                                                     top,
                                                     right,
                                                     bottom,
                                                     oldLeft,
                                                     oldTop,
                                                     oldRight,
                                                     oldBottom ->
            CLog.d(TAG,"OnLayoutChangeListener: $left, $top, $right, $bottom, $oldLeft, $oldTop, $oldRight, $oldBottom")
            if (oldRight == 0 && right > 0) {
                // The task itself rechecks width and adIsLoaded, so a later zero-to-nonzero change
                // does not reload.
                loadWebViewTask?.run()
                // Dividers above and below the ad are shown only for CONTENT_LREC.
                when(adType){
                    OpxAdController.AdType.CONTENT_LREC -> {
                        CLog.d("new_ad_test","HouseAdController init || adType > $adType")
                        contentAdTopDivider.visibility = View.VISIBLE
                        contentAdBotmDivider.visibility = View.VISIBLE
                    }
                    else -> {
                        CLog.d("new_ad_test","HouseAdController init || adType > else or $adType")
                        contentAdTopDivider.visibility = View.GONE
                        contentAdBotmDivider.visibility = View.GONE
                    }
                }
            }
        }
        try {
            parseAdHtml()
        }catch (ex:Exception){
            ex.printStackTrace()
            CLog.d("new_ad_test","HouseAdController init || parseAdHtml() throw exception >> ${ex.message}")
        }
        if (htmlParsedSuccess){
            CLog.d("new_ad_test","HouseAdController init || htmlParsedSuccess")
            // Only views with non-blank HTML are configured; a setup error here, such as a missing
            // ad config, is not caught and leaves the constructor.
            if (!normalAdHtml.isNullOrBlank()) {
                setNormalAdView()
            }
            if (!expandAdHtml.isNullOrBlank()) {
                setExpandAdView()
            }
            CLog.d("new_ad_test","HouseAdController init || normalAdViewHeight >> $normalAdViewHeight, expandAdViewHeight >> $expandAdViewHeight")
        }
    }

    /**
     * Stores the load arguments instead of loading at once; a later call replaces the stored task.
     */
    private fun createLoadWebViewTask(adView : CusAdWebView,
                                      baseUrl: String?,
                                      data: String,
                                      mimeType: String?,
                                      encoding : String?,
                                      historyUrl : String?){
        loadWebViewTask = Runnable {
            if (houseAdContainer.width>0 && !adIsLoaded){
                adView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl)
                adIsLoaded = true
                CLog.d(TAG,"createLoadWebViewTask: load ad: ${houseAdObj.ad.ad_id}_${houseAdObj.ad.random}")
            }
        }
    }

    override fun loadAd() {
        CLog.d("new_ad_test","HouseAdController loadAd()")
        // Nothing is attached to an Activity that is finishing.
        if (context is Activity && context.isFinishing){
            return
        }
        // Calls the base class release, not this class's override, so the WebViews prepared in
        // init are kept.
        super.release()
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        rootView.addView(houseAdContainer,lp)
        // E.g. paddingColor "#ff0000" with needPadding gives red; an unparsable value such as
        // "#zz" falls back to white.
        rootView.backgroundColor = if (needPadding) runCatching { Color.parseColor(paddingColor) }.getOrDefault(Color.WHITE) else Color.WHITE
        // An expand part takes priority; the normal view is then shown only later, by
        // toggleNormalAd.
        if (!expandAdHtml.isNullOrBlank()){
            //expand ad view
            expandAdViewContainer.post {  
                expandAdViewContainer.visibility=View.VISIBLE
                expandAdViewContainer.animate().translationY(0F).setDuration(500)
            }
            expandAdViewContainer.visibility=View.VISIBLE
            expandAdViewContainer.layoutParams.height = expandAdViewHeight
            // Start offset is the height scaled by screenWidth / 320, less 50 pixels; e.g.
            // screenWidth 1080 and expandAdViewHeight 300 give 1080/320*300-50 = 962.5.
            expandAdViewContainer.translationY = (App.getInstance().screenWidth / SCREEN_WIDTH * expandAdViewHeight-50).toFloat()
            val html = doReplacement(expandAdHtml!!, target, stockCode)
            CLog.d("dev_debug","new || expandAdView load html >> $html")
            createLoadWebViewTask(expandAdView,null,html,"text/html","utf-8",null)
        }else{
            normalAdViewContainer.visibility=View.VISIBLE
            normalAdViewContainer.layoutParams.height = normalAdViewHeight
            // With no normal HTML a fixed URL is loaded at once rather than through the deferred
            // task.
            if (normalAdHtml.isNullOrBlank()){
                CLog.d("new_ad_test","HouseAdController loadAd() || normalAdHtml.isNullOrBlank()")
                normalAdView.loadUrl("https://adcdn.example/ipad/ads/iphone/ball/release/other/defaultad.html")
            }else{
                val html = doReplacement(normalAdHtml!!, target, stockCode)
                CLog.d("dev_debug","normalAdView load html >> $html")
                createLoadWebViewTask(normalAdView,null,html,"text/html","utf-8",null)
            }
        }
        // Logs the tag from this method's own doReplacement call; it stays empty on the URL path.
        AdLogHelper.getInstance().logData(trackingTag)
    }

    /**
     * Wraps the fragment and rewrites it in this order. The two fixed swaps halve exact 640-wide
     * attribute pairs, e.g. width="640" height="200" becomes width="320" height="100". Overwrites
     * trackingTag as a side effect, and a null html throws on the !!.
     */
    fun doReplacement(html: String?,
                      target: String?,
                      stockCode: String?): String {
        var html = WebViewHelper.wrapHtmlContent(html!!)
        html = html.replace("width=\"640\" height=\"100\"", "width=\"320\" height=\"50\"")
        html = html.replace("width=\"640\" height=\"200\"", "width=\"320\" height=\"100\"")
        html = WebViewHelper.replaceWidthHeight(html, target)
        html = WebViewHelper.replaceStockCode(html, stockCode)
        html = WebViewHelper.removeBeaconLogUrl(html)
        // The tag is read before removeOnTrackingTag strips it from the returned HTML.
        trackingTag = WebViewHelper.getOnTrackingTag(html)
        if (trackingTag.isNotEmpty()) {
            CLog.d("onTrackingTag", "\nhas <onTrackingTag>\n")
            CLog.d("onTrackingTag", trackingTag)
        }
        html = WebViewHelper.removeOnTrackingTag(html)
        return html
    }

    /**
     * Clears both WebViews before the base class release.
     */
    override fun release() {
        clearWebView(normalAdView)
        clearWebView(expandAdView)
        super.release()
    }

    /**
     * Turns off scrolling, focus and zoom, turns on JavaScript and DOM storage, turns off file and
     * content access, and fixes text zoom at 100 so system font scaling does not change the ad
     * layout. otherHardwareAcc is read with !!, so a missing ad config throws here.
     */
    private fun setNormalAdView(){
        normalAdView.setHardwareAcceleration(BasicConfigIns.getConfig()?.remoteSetting?.adConfig!!.otherHardwareAcc)
        normalAdView.setBackgroundColor(Color.TRANSPARENT)
        normalAdView.setScrollEnable(false)
        normalAdView.isNestedScrollingEnabled = false
        normalAdView.isFocusableInTouchMode = false
        normalAdView.isVerticalScrollBarEnabled = false
        normalAdView.isHorizontalScrollBarEnabled = false
        normalAdView.settings.blockNetworkImage = false
        normalAdView.settings.blockNetworkLoads = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop on, hence the version check.
            normalAdView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        normalAdView.settings.allowFileAccess = false
        normalAdView.settings.domStorageEnabled = true // 很多網頁也會使用Local Storage，並指定webview開啟
        normalAdView.settings.allowContentAccess = false
        normalAdView.settings.javaScriptEnabled = true
        normalAdView.settings.loadWithOverviewMode = true
        normalAdView.settings.useWideViewPort = true
        normalAdView.settings.builtInZoomControls = false
        normalAdView.settings.displayZoomControls = false
        normalAdView.settings.textZoom = 100
        // Logs console messages from the ad page, then hands them to the base client.
        normalAdView.webChromeClient = object :WebViewHelper.CusWebChromeClient(){
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                CLog.d("new_ad_test","onConsoleMessage: ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        }
        normalAdView.webViewClient  = object : WebViewHelper.CusWebViewClient(){
            // Link taps go to App.handleAdUrlRedirect with this controller's context, and its
            // result is returned as-is.
            override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                CLog.d("new_ad_test","HouseAdController normalAdView || handleUrlRedirect(..) url >> $url")
                return App.getInstance().handleAdUrlRedirect(context,url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                CLog.d("dev_debug","HouseAdController normalAdView || onPageFinished(..)")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                CLog.d("new_ad_test","HouseAdController normalAdView || onPageStarted(...)")
                CLog.d("dev_debug","normalAdView || onPageStarted(..) url >> $url, favicon >> $favicon")
            }
        }
    }

    /**
     * Same settings as the normal view but without the console-logging chrome client; its client
     * also schedules the auto-close and adds the close button.
     */
    private fun setExpandAdView() {
        expandAdView.setHardwareAcceleration(BasicConfigIns.getConfig()?.remoteSetting?.adConfig!!.otherHardwareAcc)
        expandAdView.setBackgroundColor(Color.TRANSPARENT)
        expandAdView.setScrollEnable(false)
        expandAdView.isNestedScrollingEnabled = false
        expandAdView.isFocusableInTouchMode = false
        expandAdView.isVerticalScrollBarEnabled = false
        expandAdView.isHorizontalScrollBarEnabled = false
        expandAdView.settings.blockNetworkImage = false
        expandAdView.settings.blockNetworkLoads = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expandAdView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        expandAdView.settings.allowFileAccess = false
        expandAdView.settings.domStorageEnabled = true // 很多網頁也會使用Local Storage，並指定webview開啟
        expandAdView.settings.allowContentAccess = false
        expandAdView.settings.javaScriptEnabled = true
        expandAdView.settings.loadWithOverviewMode = true
        expandAdView.settings.useWideViewPort = true
        expandAdView.settings.builtInZoomControls = false
        expandAdView.settings.displayZoomControls = false
        expandAdView.settings.textZoom = 100
        expandAdView.webViewClient  = object : WebViewHelper.CusWebViewClient(){
            override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                CLog.d("new_ad_test","HouseAdController expandAdView || handleUrlRedirect(..) url >> $url")
                return App.getInstance().handleAdUrlRedirect(context,url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                CLog.d("dev_debug","HouseAdController expandAdView || onPageFinished(..)")
                // After timeToEscape seconds (5 gives 5000 ms) it switches to the normal ad,
                // unless the container is already empty because a finished toggleNormalAd removed
                // all its children.
                Handler().postDelayed(Runnable {
                    if(expandAdViewContainer.childCount != 0) {
                        toggleNormalAd()
                    }
                },timeToEscape*1000L)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                CLog.d("new_ad_test","HouseAdController expandAdView || onPageStarted(...)")
                // A new close button is added each time a page starts loading in this view.
                setCloseButton()
            }
        }
    }

    /**
     * Builds a square button sized by calcPx(720, 58) with a calcPx(320, 4) margin, pinned to the
     * top corner chosen by closeBtnOnRight; tapping it runs toggleNormalAd.
     */
    private fun setCloseButton(){
        closeBtn = ImageView(context)
        closeBtn!!.adjustViewBounds = true
        closeBtn!!.scaleType = ImageView.ScaleType.FIT_CENTER
        closeBtn!!.setImageResource(R.drawable.ad_off)
        val closeBtnLP = ConstraintLayout.LayoutParams(App.getInstance().calcPx(720.0,58.0),App.getInstance().calcPx(720.0,58.0))
        closeBtnLP.margin = App.getInstance().calcPx(SCREEN_WIDTH,4.0)
        if(closeBtnOnRight){
            closeBtnLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            closeBtnLP.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }else{
            closeBtnLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            closeBtnLP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        }
        expandAdViewContainer.addView(closeBtn,closeBtnLP)
        closeBtn?.setOnClickListener {
            toggleNormalAd()
        }
    }

    /**
     * Reads the target prefix to pick the HTML source, splits out the expand and normal parts,
     * then reads sizes and options from the colon fields. target and the chosen HTML are read with
     * !!, so a null throws to init's catch.
     */
    private fun parseAdHtml() {
        target = houseAdObj.ad.target!!.trim()
        // "s:" takes the second SKINNER_SEPARATOR part of htmltemplate; every other target uses
        // ad.html.
        if (target!!.startsWith("s:")) {
            val html = houseAdObj.ad.htmltemplate
            val separatedHtml = html!!.trim().split(SKINNER_SEPARATOR)
            if (separatedHtml.size >= 2) {
                this.html = separatedHtml[1]
            }
        } else if (target!!.startsWith("eb:")) {
            // eb
            this.html = houseAdObj.ad.html!!.trim()
        } else {
            // normal or db
            this.html = houseAdObj.ad.html!!.trim()
        }
        if (!this.html.isNullOrBlank()){
            val separatedHtml = this.html!!.split(EXPAND_SEPARATOR)
            // With a separator, the first part is the expand ad and the second the normal ad, and
            // any further parts are ignored. Without one, the whole HTML is the normal ad.
            if (separatedHtml.size > 1) {
                normalAdHtml = separatedHtml[1]
                expandAdHtml = separatedHtml[0]
            } else {
                normalAdHtml = separatedHtml[0]
            }
        }
        val separatedTarget = target!!.split(TARGET_SEPARATOR)
        if (target!!.startsWith("s:")) {
            // Fields for "s:" are [2] height and [3] padding color; e.g. "s:x:80:ff0000" gives a
            // calcPx(320, 80) height and padding "#ff0000", while fewer fields keep the 50 height
            // and no padding.
            normalAdViewHeight = App.getInstance().calcPx(320.0,50.0)
            if (separatedTarget.size >= 3)
                normalAdViewHeight = App.getInstance().calcPx(320.0,separatedTarget[2].toDouble())
            if (separatedTarget.size >= 4) {
                // Any "#" is stripped before one is prepended, so "ff0000" and "#ff0000" both
                // become "#ff0000".
                paddingColor = "#" + separatedTarget[3].replace("#", "")
                needPadding = true
            }
        } else if (target.equals("_blank", ignoreCase = true)) {
            normalAdViewHeight = App.getInstance().calcPx(320.0,50.0)
        } else if (target!!.startsWith("db:") || target!!.startsWith("advert:")) {
            if (separatedTarget.size >= 2) {
                normalAdViewHeight = App.getInstance().calcPx(320.0,separatedTarget[1].toDouble())
                if (separatedTarget.size >= 3) {
                    if (target!!.startsWith("db:")) {
                        paddingColor = "#" + separatedTarget[2].replace("#", "")
                        needPadding = true
                    } else if (target!!.startsWith("advert:")) {
                    }
                }
            } else {
                normalAdViewHeight = App.getInstance().calcPx(320.0,50.0)
            }
        } else if (target!!.startsWith("eb:")) {
            // Fields for "eb:" are [1] expand height, [2] normal height, [3] seconds and [4] close
            // side. The block stops at the first missing index and keeps earlier values:
            // "eb:200:50" sets both heights but leaves timeToEscape at 5 and the button on the
            // right.
            try {
                normalAdViewHeight = App.getInstance().calcPx(320.0,separatedTarget[2].toDouble())
                expandAdViewHeight = App.getInstance().calcPx(320.0,separatedTarget[1].toDouble())
                timeToEscape = separatedTarget[3].toInt()
                closeBtnOnRight = !separatedTarget[4].equals("l", ignoreCase = true)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Reached only if nothing above threw; errors in the "eb:" block are caught there and do
        // not block it.
        htmlParsedSuccess = true
    }

    /**
     * Loads the normal ad and shows its container at normalAdViewHeight, then slides the expand
     * container down over 500 ms and tears it down when the animation ends.
     */
    private fun toggleNormalAd() {
        CLog.d("new_ad_test","HouseAdController toggleNormalAd()")
        var html :String
        if (normalAdHtml.isNullOrBlank()){
            CLog.d("new_ad_test","HouseAdController toggleNormalAd() || normalAdHtml.isNullOrBlank()")
            normalAdView.loadUrl("https://adcdn.example/ipad/ads/iphone/ball/release/other/defaultad.html")
        }else{
            html = doReplacement(normalAdHtml, target, stockCode)
            // A third colon field stretches the normal ad to fill its view: 320 or 640 widths
            // become 100%, and a height equal to that field becomes 100%, e.g. "eb:200:50:5:l"
            // turns height="50" into height="100%".
            if (target!!.split(":".toRegex()).size > 2) {
                html = html.replace("width=\"(320|640)\"".toRegex(), "width=\"100%\"")
                html = html.replace("height=\"" + target!!.split(":".toRegex())[2] + "\"", "height=\"100%\"")
            }
            normalAdView.loadDataWithBaseURL(null,html,"text/html","utf-8",null)
        }
        normalAdViewContainer.visibility = View.VISIBLE
        normalAdViewContainer.layoutParams.height = normalAdViewHeight
        // The offset is the full scaled height with no 50 pixel reduction, unlike loadAd; e.g.
        // 1080 and 300 give 1012.5.
        expandAdViewContainer.animate().translationY((App.getInstance().screenWidth/320.0*expandAdViewHeight).toFloat())
            .setDuration(500).setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    expandAdViewContainer.visibility = View.GONE
                    // This also removes the close button and the expand WebView, which leaves
                    // childCount at 0 for the pending auto-close check.
                    expandAdViewContainer.removeAllViews()
                    clearWebView(expandAdView)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
    }

    /**
     * Does nothing on Android N and later. On older versions it empties the view's parent, turns
     * off JavaScript, loads about:blank, drops the chrome client and destroys the view, and prints
     * any exception.
     */
    private fun clearWebView(adView: CusAdWebView?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return
        }
        if (adView != null) {
            try {
                if (adView.parent != null) {
                    (adView.parent as ViewGroup).removeAllViews()
                }
                adView.settings.javaScriptEnabled = false
                adView.loadUrl("about:blank")
                adView.webChromeClient = null
                adView.destroy()
            }catch (e:Exception) {
                e.printStackTrace()
            }
        }
    }

}
