/*
 * Drives an in-read video ad placed inside a VponInReadAd container. When ad data arrives it
 * inflates a VponVideoView, attaches an AdInfo viewership listener and the video path, and starts
 * an open measurement session if that is enabled. An inner exposure listener plays the video at 50
 * percent visibility or more and pauses it below that. openFullScreen pauses the inline view and
 * starts VponAdActivity; createFullScreenVideoView moves the inline media player into a new
 * full-screen view, and closeFullScreen gives the player and listener back. While full screen,
 * pause, resume and release leave the video alone, so a release requested meanwhile is recorded by
 * markReleasePending and run on close.
 */
package pelvarix

import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.vpon.ads.R
import com.vpon.ads.VponAdActivity
import com.vpon.ads.VponInReadAd
import com.vpon.pojo.VponObstructView
import com.vpon.view.VponVideoView
import java.io.IOException

class InReadAdController(vponInReadAd: VponInReadAd) : BaseAdController(vponInReadAd.context, vponInReadAd.licenseKey) {
    /**
     * Null until createFullScreenVideoView finds a player on the inline view; closeFullScreen and
     * adjustFullScreenVideoPanelByDirection then reuse it.
     */
    private var mediaPlayer: VponMediaPlayer? = null

    /**
     * Replaced by a new AdInfo on each onAdDataReceived and shared by the inline and full-screen
     * views, so viewership events keep flowing when the video moves between them.
     */
    var viewershipListener: AdInfo? = null
        private set

    // release is deferred until the full screen view has been closed
    private var releasePending: Boolean = false

    // true while the video is shown in VponAdActivity
    private var isFullScreen: Boolean = false
    /**
     * Built lazily by getOpenMeasureController and reused on every later call.
     */
    private var openMeasureController: AdHandler? = null

    private val vponInReadAd: VponInReadAd = vponInReadAd

    init {
        // Attaching the container at construction installs the in-read viewability listener before
        // any ad data arrives.
        attachAdView(vponInReadAd)
    }

    fun createFullScreenVideoView(): VponVideoView {
        // The container is used only as the layout parent (attachToRoot is false), so the caller
        // decides where the new view goes.
        val inflate = LayoutInflater.from(context).inflate(R.layout.vpon_inread_ad_container_full, vponInReadAd, false) as VponVideoView
        // The player is moved only when the inline view already has one; otherwise the new view's
        // player is left as inflated.
        if (!(this.videoView == null || this.videoView!!.vponMediaPlayer == null)) {
            this.mediaPlayer = this.videoView!!.vponMediaPlayer
            inflate.vponMediaPlayer = this.mediaPlayer
        }
        val listener = this.viewershipListener
        if (listener != null) {
            inflate.videoViewershipListener = listener
        }
        return inflate
    }

    override fun getOpenMeasureController(): AdHandler? {
        if (this.openMeasureController == null) {
            Logger.debug(AbsVponAdController.tag(), "getOpenMeasureController null, construct new")
            // adData must already be set when this first runs, because the web views come from it.
            this.openMeasureController = OpenMeasurementSession(context, this.adData!!.getWebViews(), true)
            // The cast requires the session to also implement OmViewCallbacks; the viewership
            // listener receives it only if it exists at this point, which is why onAdDataReceived
            // creates the listener before asking for the controller.
            val videoEvents = this.openMeasureController as AdHandler.OmViewCallbacks
            this.viewershipListener?.setOmViewCallbacks(videoEvents)
        } else {
            Logger.debug(AbsVponAdController.tag(), "getOpenMeasureController not null, return old")
        }
        return this.openMeasureController
    }

    override fun onAdDataReceived(vponAdData: VastAd) {
        super.onAdDataReceived(vponAdData)
        // Each call inflates and adds a new inline view to the container.
        videoView = LayoutInflater.from(context).inflate(R.layout.vpon_inread_ad_container, vponInReadAd, false) as VponVideoView
        this.vponInReadAd.addView(this.videoView)
        this.vponInReadAd.visibility = View.VISIBLE
        // If setVideoPath throws IOException the method returns here, so the view stays added and
        // visible but no measurement session is started.
        try {
            this.viewershipListener = AdInfo(this, vponAdData)
            this.videoView?.videoViewershipListener = this.viewershipListener
            this.videoView?.setVideoPath(vponAdData.getFirstCreative()?.getUrl())
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // The order is fixed: obstruct views are set before the session is created, the session is
        // started before the ad view is registered, and loaded and impression are reported only
        // when an ad view is attached.
        if (isOpenMeasurementEnabled()) {
            val a2 = getOpenMeasureController()
            if (a2 != null) {
                a2.setObstructViews(this.obstructViews)
                a2.createSession()
                a2.startSession()
                if (this.adViewField != null) {
                    a2.registerAdView(this.adViewField)
                    a2.reportLoaded()
                    a2.reportImpression()
                }
            }
        }
    }

    override fun attachAdView(adView: View?) {
        super.attachAdView(adView)
        // Every attach replaces the viewability listener with an in-read one bound to the new
        // view.
        viewabilityListener = InReadViewabilityListener(adView)
    }

    override fun adjustFullScreenVideoPanelByDirection(vponVideoView: VponVideoView?, orientation: Int) {
        Logger.debug(AbsVponAdController.tag(), "adjustFullScreenVideoPanelByDirection($orientation) invoked!!")
        // Nothing is done until createFullScreenVideoView has taken a player, since the video size
        // comes from it.
        if (vponVideoView != null && this.mediaPlayer != null) {
            val layoutParams: RelativeLayout.LayoutParams
            if (orientation == 1) {
                val metrics = DeviceInfo.getInstance(this.contextWeakReference.get()).getDisplayMetrics()
                // The height keeps the video's aspect ratio at full screen width; for a 1280x720
                // video on a 1080-pixel-wide screen, 720 * 1080 / 1280 = 607 after integer
                // division.
                layoutParams = RelativeLayout.LayoutParams(metrics.widthPixels, (this.mediaPlayer!!.videoHeight * metrics.widthPixels) / this.mediaPlayer!!.videoWidth)
                layoutParams.addRule(13)
            } else {
                // Any other orientation value uses fixed layout parameters with no size
                // calculation.
                layoutParams = RelativeLayout.LayoutParams(-1, -2)
            }
            vponVideoView.adjustVideoLayout(layoutParams)
        }
    }

    override fun release() {
        // Skipped entirely while full screen; closeFullScreen calls this again once the flag is
        // cleared, if a release was marked pending.
        if (!this.isFullScreen) {
            if (isOpenMeasurementEnabled()) {
                val a2 = getOpenMeasureController()
                if (a2 != null) {
                    // The measurement session is finished before the video and the base controller
                    // are released.
                    a2.finishSession()
                }
            }
            this.videoView?.release()
            super.release()
        }
    }

    override fun pause() {
        // The observing flag changes even while full screen, but the video is left alone because
        // its player is then shown in the full-screen view.
        isViewabilityObserving = false
        if (!this.isFullScreen) {
            this.videoView?.pause()
        }
    }

    override fun resume() {
        isViewabilityObserving = true
        if (!this.isFullScreen) {
            this.videoView?.resume()
        }
    }

    override fun markReleasePending() {
        this.releasePending = true
    }

    override fun closeFullScreen() {
        if (this.isFullScreen) {
            // The activity is finished first, then the listener and player are handed back to the
            // inline view.
            if (this.activity != null) {
                this.activity!!.finish()
            }
            val view = this.videoView
            if (view != null) {
                val listener = this.viewershipListener
                if (listener != null) {
                    view.videoViewershipListener = listener
                }
                val player = this.mediaPlayer
                if (player != null) {
                    view.setVponMediaPlayer(player)
                }
            }
            // Inside this branch the flag is true, so this sets it to false; it must happen before
            // the pending release, which does nothing while full screen.
            this.isFullScreen = !this.isFullScreen
            if (this.releasePending) {
                release()
            }
        }
    }

    // no impression is sent while the ad view or its parent is not fully opaque
    override fun sendImpression() {
        // With no ad view the impression is sent unchecked; only the view and a direct View parent
        // are tested, so an alpha of 0.99 on either blocks it.
        val view = this.adViewField
        if (view != null) {
            if (view.alpha != 1.0f) {
                Logger.debug(AbsVponAdController.tag(), "ad view adView.getAlpha() != 1, impression not sent")
                return
            }
            if (view.parent is View) {
                if ((view.parent as View).alpha != 1.0f) {
                    Logger.debug(AbsVponAdController.tag(), "ad view adView.parent.getAlpha() != 1, impression not sent")
                    return
                }
            }
        }
        super.sendImpression()
    }

    override fun openFullScreen() {
        if (!this.isFullScreen) {
            if (this.videoView != null) {
                // The inline video is paused before the activity starts, so it does not keep
                // playing behind it.
                this.videoView!!.pause()
            }
            loadWrapUrl(this.adData?.getAdTitle(), this)
            val intent = Intent()
            intent.setFlags(65536)
            intent.addFlags(268435456)
            intent.putExtra("k3y_vp0n_controller_", this.adData?.getAdTitle())
            intent.setClass(context!!, VponAdActivity::class.java)
            context!!.startActivity(intent)
            // Set only after startActivity; from now on pause, resume and release leave the inline
            // video alone.
            this.isFullScreen = !this.isFullScreen
        }
    }

    inner class InReadViewabilityListener(adView: View?) : AbsExposureListener(adView) {
        override fun onViewabilityChanged(viewablePercent: Double, visibleRect: Rect, occlusionRect: Rect?, adRect: Rect) {
            Logger.debug(AbsExposureListener.tag(), "viewablePercent : $viewablePercent")
            this@InReadAdController.viewabilityRatio = viewablePercent
            // The threshold is inclusive: 50.0 plays, 49.9 pauses.
            if (this@InReadAdController.viewabilityRatio >= 50.0) {
                this@InReadAdController.videoView?.play()
            } else {
                this@InReadAdController.videoView?.pause()
            }
        }

        override fun getObstructViews(): List<VponObstructView>? {
            return this@InReadAdController.obstructViews
        }

        override fun getAdName(): String? {
            return this@InReadAdController.licenseKey
        }

        override fun getObstructPayloads(): List<VponObstructView>? {
            return this@InReadAdController.obstructionList
        }

        override fun getCoveredViews(): List<View>? {
            return this@InReadAdController.visibleViews
        }

        override fun onExposureReached() {
            // Exposure reaching its threshold is what triggers the controller's initialization.
            this@InReadAdController.ensureInitialized()
        }

        override fun onGlobalLayout() {
            // Layout and scroll events are passed to the base class only while the ad view is on
            // screen, so no viewability is computed for it off screen.
            val isAdViewVisible = isAdViewVisible()
            if (!isAdViewVisible) {
                Logger.debug(AbsExposureListener.tag(), "ad view not visible on screen")
            } else {
                super.onGlobalLayout()
            }
        }

        override fun onScrollChanged() {
            val isAdViewVisible = isAdViewVisible()
            if (!isAdViewVisible) {
                Logger.debug(AbsExposureListener.tag(), "ad view not visible on screen")
            } else {
                super.onScrollChanged()
            }
        }
    }
}
