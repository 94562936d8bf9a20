/*
 * Controls an MRAID interstitial ad shown full screen through VponAdActivity. The web view is
 * built on the main thread at construction and built again in onAdDataReceived after the old one
 * is destroyed, then placed first in an inflated container whose close button calls release.
 * showInterstitialAd2 works once per controller: it unblocks image loading, fires onLoaded after
 * that on the main thread, and starts VponAdActivity. The inner listener records the viewability
 * ratio and rectangles and, once exposure is reached, calls ensureInitialized, which tells the ad
 * listener the ad opened; release finishes the activity and tells it the ad closed.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.vpon.ads.R
import com.vpon.ads.VponAdActivity
import com.vpon.pojo.VponObstructView

class InterstitialController(context: Context, licenseKey: String?) : AbstractAdController(
    context, licenseKey
) {
    private val tagName = "VponInterstitialController"

    init {
        // The WebView has to be built on the main thread, so other threads post its construction;
        // a failure sets isWebViewUnavailable, which loadAd checks.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                try {
                    adWebView = MraidWebView(this@InterstitialController)
                } catch (ex: Exception) {
                    Logger.error(tagName, "webView construct fail")
                    isWebViewUnavailable = true
                }
            }
        } else {
            try {
                adWebView = MraidWebView(this)
            } catch (ex: Exception) {
                Logger.error(tagName, "webView construct fail")
                isWebViewUnavailable = true
            }
        }
        bannerListener = adWebView as AdController.BannerListener?
    }

    override val adId: String
        get() = AdController.getVponInterstitialId()

    override val placement: String
        get() = "mraid.PLACEMENT_TYPE.INTERSTITIAL"

    override fun ensureInitialized() {
        super.ensureInitialized()

        Logger.debug(AbsVponAdController.listenerTag(), "###onAdOpened invoked!!")
        // adListener is read and called under adLock, the same lock release uses for onAdClosed.
        synchronized(adLock) { if (adListener != null) adListener!!.onAdOpened() }
    }

    override fun loadAd(vponRequestParams: AdRequestParams, callback: AdListener2.AdEventListener<*>) {
        super.loadAd(vponRequestParams, callback)
        // When no web view could be built, the measure controller is left as it was.
        if (isWebViewUnavailable) return
        this.measureController = null
    }

    override fun onAdDataReceived(vponAdData: AdData) {
        super.onAdDataReceived(vponAdData)

        // The container is created and handed to setViewAndSendErrorEvent before the new web view
        // exists.
        val group = createContainerView()
        super.setViewAndSendErrorEvent(group)

        // need to reset webview
        destroyWebView()

        // re-construct WebView
        adWebView = MraidWebView(this)
        bannerListener = adWebView as AdController.BannerListener?
        if (adWebView != null) {
            loadAdContent(adWebView, vponAdData)

            // An Android view can have only one parent, so the web view is detached from any
            // earlier parent before being added.
            val parent = adWebView?.parent
            Logger.debug(tagName, "viewParent instanceOf ViewGroup ? " + (parent is ViewGroup))
            if (parent is ViewGroup) {
                parent.removeView(adWebView)
            }
            // Index 0 puts the web view first among the container's children, below the close
            // button from the layout.
            group.addView(adWebView, 0)
        }

        viewabilityListener = InterstitialViewabilityListener(adViewField)
        // Observing starts only after the listener is bound to the current ad view.
        isViewabilityObserving = true
    }

    fun showInterstitialAd2(isLegacy: Boolean) {
        Logger.debug(tagName, "showInterstitialAd($isLegacy) invoked!!")
        if (!canShowAd) {
            Logger.error(tagName, "InterstitialAd had been fired only once")
            return
        }

        // The flag is cleared before the ad data check, so a call made with no ad data still uses
        // up the single show.
        canShowAd = false
        if (this.adData == null) {
            Logger.error(tagName, "showInterstitialAd invoked, but ad data null")
            return
        }
        // Off the main thread, unblocking and onLoaded are posted together; on it, unblocking
        // happens here and onLoaded just below, so onLoaded always follows the unblock.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                adWebView?.setBlockLoadImage(false)
                bannerListener?.onLoaded()
            }
        } else {
            if (adWebView != null) {
                adWebView!!.setBlockLoadImage(false)
            }
        }


        // Trigger onLoaded ONLY after unblockLoadImage
        if (Looper.myLooper() == Looper.getMainLooper() && bannerListener != null) {
            bannerListener!!.onLoaded()
        }

        // The wrap URL is loaded with the ad title before the activity starts.
        loadWrapUrl(adData?.getAdTitle(), this)

        // connect to the VponAdActivity
        val i = Intent()
        i.setFlags(65536)
        i.addFlags(268435456)
        i.putExtra("k3y_vp0n_controller_", adData?.getAdTitle())
        i.setClass(context!!, VponAdActivity::class.java)
        context!!.startActivity(i)
    }

    override fun release() {
        // The activity is finished first, then onAdClosed is sent under adLock, then the base
        // controller is released; the close button takes the same path.
        activity?.finish()

        synchronized(adLock) {
            if (adListener != null) {
                Logger.debug(AbsVponAdController.listenerTag(), "###onAdClosed invoked!!")
                adListener!!.onAdClosed()
            }
        }

        super.release()
    }

    fun createContainerView(): ViewGroup {
        // inflate view
        val interstitialViewContainer = LayoutInflater.from(context)
            .inflate(R.layout.vpon_interstitial_ad_container, null, false) as RelativeLayout

        // for the X button of Vpon Interstitial
        interstitialViewContainer.findViewById<View>(R.id.vpon_interstitial_default_close_btn)
            .setOnClickListener {
                Logger.debug(tagName, "close clicked!!")
                release()
            }
        return interstitialViewContainer
    }

    inner class InterstitialViewabilityListener(adView: View?) :
        AbsExposureListener(adView) {
        override fun onViewabilityChanged(
            viewablePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect?,
            adRect: Rect
        ) {

            // Unlike the in-read controller, this only records the ratio and rectangles and does
            // not control playback.
            viewabilityRatio = viewablePercent
            setVisibleRect(visibleRect)
            setScreenRect(adRect)
        }

        override fun onExposureReached() {
            Logger.debug(AbsExposureListener.tag(), "onAdViewVisible invoked!!")
            // Values come from the listener's own exposure state, not from the last change event.
            viewabilityRatio = getExposurePercent()
            setVisibleRect(getExposedRect())
            ensureInitialized()
        }

        override fun getObstructPayloads(): List<VponObstructView>? {
            return this@InterstitialController.obstructionList
        }

        override fun getObstructViews(): List<VponObstructView>? {
            return this@InterstitialController.obstructViews
        }

        override fun getCoveredViews(): List<View>? {
            return this@InterstitialController.visibleViews
        }

        override fun getAdName(): String? {
            return this@InterstitialController.licenseKey
        }

    }
}
