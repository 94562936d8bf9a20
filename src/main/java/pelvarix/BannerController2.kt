/*
 * Drives a banner ad by loading each ad into an MRAID web view inside the banner and reloading on
 * a timer. Construction creates the web view on the main thread and registers the banner as the
 * callback. loadAd checks the ad size, defers to the base controller and, with refresh enabled,
 * schedules itself again after timeoutMillis on a fresh Timer. When ad data arrives, the old web
 * view is replaced, the new one becomes the banner's only child, and a ViewabilityTracker feeds
 * exposure figures into the shared controller fields.
 */
package pelvarix

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponBanner
import com.vpon.pojo.VponObstructView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

@Suppress("RedundantOverride", "DuplicatedCode")
internal class BannerController2(private val banner: VponBanner)
    : AbstractAdController(banner.context, banner.licenseKey) {
    private val TAG4 = "VponBannerController"



    private var refreshTimer: Timer? = null

    init {
        // A WebView must be created on the main thread, so construction from another thread posts
        // the setup. Until that task runs, adWebView stays null, while callback and the timer are
        // already set.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                initWebView(this)
                bannerListenerValue = adWebView as AdTrackingListener?
            }
        } else {
            try {
                adWebView = MraidWebView(this)
            }catch (e : Exception) {
                Logger.e(TAG4, "webView construct fail")
                isWebViewUnavailable = true
            }
            bannerListenerValue = adWebView as AdTrackingListener?
        }
        callback = banner
        refreshTimer = Timer()
    }

    private fun initWebView(controller: BannerController2) {
        try {
            controller.adWebView = MraidWebView(controller)
        }catch (e : Exception) {
            Logger.e(TAG4, "webView construct fail")
            controller.isWebViewUnavailable = true
        }

    }

    override fun getAdId(): String = banner.adSize.toString()

    override fun release() {
        cancelRefresh()
        super.release()
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared and loadAd creates a new
     * one.
     */
    fun cancelRefresh() {
        refreshTimer?.let {
            it.cancel()
            it.purge()
            refreshTimer = null
        }
    }

    /**
     * Scrolls one pixel right and back after the web view is created, so the net scroll offset is
     * unchanged.
     */
    override fun getState(): WebViewLifecycleListener {
        return object : WebPageListener() {
            override fun onWebViewCreated(webView: WebView) {
                super.onWebViewCreated(webView)
                adWebView?.scrollBy(1, 0)
                adWebView?.scrollBy(-1, 0)
            }
        }
    }

    /**
     * Withholds the impression when the ad view or its direct parent is not fully opaque; the
     * returns inside apply exit sendImpression itself. With no ad view, the impression goes
     * straight to the base class.
     */
    override fun sendImpression() {
        adView?.apply {
            if (alpha != 1f) {
                Logger.d(TAG4, "ad view adView.getAlpha() != 1, impression not sent")
                return
            }

            (parent as? View)?.let {
                if (it.alpha != 1f) {
                    Logger.d(TAG4, "ad view adView.parent.getAlpha() != 1, impression not sent")
                    return
                }
            }
        }

        super.sendImpression()
    }

    override fun destroy() {
        cancelRefresh()
        super.destroy()
    }

    /**
     * Each call cancels any pending refresh and makes a new Timer, so each controller has only one
     * pending reload. The task runs on the Timer's thread and calls loadAd again, which schedules
     * the next reload, so the ad reloads every timeoutMillis while refresh stays enabled.
     */
    override fun loadAd(vponRequestParams: AdRequestParams, callback: AdSizeValidator<*>) {
        val vponAdSize = banner.adSize
        if (vponAdSize != null) {
            super.loadAd(vponRequestParams, callback)
            // Without a usable web view, no refresh is scheduled.
            if (isWebViewUnavailable) {
                return
            }

            measureController = null
            if (refreshTimer != null) {
                cancelRefresh()
            }

            refreshTimer = Timer()
            // 如果enable Ad refresh的話
            if (vponRequestParams.isAdRefreshEnabled) {
                if (refreshTimer != null) {
                    refreshTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            if (measureController != null) measureController?.stop()
                            loadAd(vponRequestParams, callback)
                        }
                    }, timeoutMillis)
                }
            }
        } else {
            Logger.e(TAG4, "VponAdSize is null, fail to requestAd")
            notifyAdFailed(VponAdRequest.VponErrorCode.INVALID_REQUEST)
        }
    }

    /**
     * Discards the previous web view and builds a new one for each ad, so the banner listener and
     * the tracker refer to the newly built view.
     */
    override fun onAdDataReceived(vponAdData: AdConfig) {
        Logger.d(TAG, "onReceived invoked!!")
        super.onAdDataReceived(vponAdData)
        resetWebView()
        adWebView = MraidWebView(this)
        bannerListenerValue = adWebView as AdTrackingListener?
        val vponWebView: MraidWebView? = adWebView
        if (vponWebView != null) {
            loadAdContent(vponWebView, vponAdData)
            // Clearing first leaves the web view as the banner's only child.
            banner.removeAllViews()
            banner.addView(vponWebView)
            banner.visibility = View.VISIBLE
        } else {
            Logger.e(TAG4, "vponWebView is null")
        }
        nativeListenerValue = ViewabilityTracker(adView)
        isAdReady = true
    }

    override fun onAdFailed(error: VponAdRequest.VponErrorCode) {
        super.onAdFailed(error)
        // GONE rather than INVISIBLE, so a failed banner takes no layout space.
        banner.visibility = View.GONE
    }

    /**
     * Copies each viewability measurement into the outer controller and answers its list queries
     * from the controller's fields, keeping no extra fields of its own.
     */
    inner class ViewabilityTracker(adView: View?) : AbsExposureListener(adView) {

        override fun onViewabilityChanged(viewablePercent: Double, visibleRect: Rect,
                                          occlusionRect: Rect?, adRect: Rect) {
            Logger.d(tag, "viewablePercent : " + String.format(Locale.TAIWAN, "%.2f", viewablePercent) + "%")
            this@BannerController2.viewablePercent = viewablePercent
            this@BannerController2.visibleRect = visibleRect
            this@BannerController2.adRect = adRect
            Logger.d(tag, "rect : (" + visibleRect.left + "/" + visibleRect.top + "/" + visibleRect.right + "/" + visibleRect.bottom + ") ")
        }

        override fun getObstructViews(): List<VponObstructView> {
            return this@BannerController2.obstructViewList
        }

        override fun getAdName(): String {
            return this@BannerController2.adNameText
        }

        override fun getObstructPayloads(): List<VponObstructView> {
            return this@BannerController2.obstructPayloadList
        }

        override fun getCoveredViews(): List<View> {
            return this@BannerController2.coveredViewList
        }

        /**
         * Records the exposed share and rectangle in the controller before reportExposure runs.
         */
        override fun onExposureReached() {
            Logger.d(tag, "onAdViewVisible invoked!!")
            viewablePercent = exposurePercent
            visibleRect = exposedRect
            reportExposure()
        }

        override fun onGlobalLayout() {
            if (!isAdViewVisible) {
                Logger.d(tag, "ad view not visible on screen")
                return
            }
            super.onGlobalLayout()
        }

        /**
         * Besides the base handling, each scroll while the ad is visible sends the current
         * viewability to the banner listener, with a null occlusion rectangle.
         */
        override fun onScrollChanged() {
            if (!isAdViewVisible) {
                Logger.d(tag, "ad view not visible on screen")
                return
            }
            super.onScrollChanged()
            bannerListener?.trackExposure(viewablePercent, visibleRectValue, null, adRect)
        }
    }
}
