/*
 * Runs a native ad on top of AbstractAdController: it parses the banner URL's query parameters
 * into a NativeAdData and a list of tracking URLs, wires clicks through the host's view tree, and
 * reports viewability of the ad and its media view. onAdDataReceived marks the ad ready and starts
 * viewability observing if an ad view is already attached. attachAdView starts observing if the ad
 * is already ready, so either order of load and attach ends with observing on. Both paths may
 * register the ad view with the open-measurement handler when shouldResetHandler allows. The inner
 * VideoListener moves the media view's web view to a full-screen activity and back, and
 * ExposureListener turns layout changes into media-view visibility percentages.
 */
package pelvarix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.vpon.ads.ViewManager
import com.vpon.ads.VponAdActivity
import com.vpon.ads.VponMediaView
import com.vpon.ads.VponNativeAd
import com.vpon.ads.VponNativeAd.NativeAdData
import com.vpon.ads.VponNativeAd.OnNativeAdLoadedListener
import com.vpon.pojo.VponObstructView
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NativeAdController2(context: Context, licenseKey: String?) : AbstractAdController(context, licenseKey) {
    /**
     * Shared by the root ad view and every VponMediaView that setupClickableViews finds. Each
     * click goes through handleClick, which opens linkUrl. When shouldResetHandler is true and
     * open measurement is available, it also reports a CLICK interaction.
     */
    private val clickListener: View.OnClickListener =
        View.OnClickListener { v ->
            handleClick()
            if (shouldResetHandler()) {
                getAdHandler()?.let {
                    if (it.isOMAvailable()) {
                        (it as AdHandler.OmViewCallbacks).onUserInteraction(InteractionType.CLICK)
                    }
                }
            }
        }


    private var mediaView: VponMediaView? = null
    /**
     * Written by ExposureListener on each viewability callback and copied into trackingJson. It is
     * 100.0 while fullscreen is true.
     */
    private var mediaViewablePercentage = 0.0
    /**
     * Limits this class's URL list to one send in sendThirdPartyTracking until resetState clears
     * it.
     */
    private var trackingSent = false
    /**
     * Filled by parseNativeAdData from thr_track, tr0 to tr9 and thr_track_array. Entries are
     * never deduplicated, so parsing twice without resetState adds the same URLs again.
     */
    private var trackingUrls: MutableList<String> = ArrayList()
    private var nativeAdData: NativeAdData? = null
    /**
     * Set only from a non-empty lnk parameter, so an absent lnk keeps the previous value.
     * handleClick opens whatever this holds, including null.
     */
    private var linkUrl: String? = null
    private var nativeAdLoadedListener: OnNativeAdLoadedListener? = null
    /**
     * True between the FULLSCREEN and NORMAL player states; it forces mediaViewablePercentage to
     * 100.
     */
    private var fullscreen: Boolean = false

    override fun getAdHandler(): AdHandler? {
        // Creates an OpenMeasureAdHandler lazily, and only for a video ad. That requires no
        // handler yet, an open-measurement ad type equal to OmidVerificationParams.NAME_KEY, and a
        // cover URL containing .mp4. The new handler is stored in measureController, so later
        // calls skip this branch.
        if (measureController == null && OmidVerificationParams.NAME_KEY == adData?.openMeasurement?.getAdType() && nativeAdData?.getCoverUrl()
                ?.contains(".mp4") == true
        ) {
            LogHolder.logger.info("VponNativeAdController", "getOpenMeasureController null, construct new")
            val measurementSession = OpenMeasureAdHandler(context, adData?.openMeasurement?.getVerifications(), true)
            measureController = measurementSession
            return measurementSession
        }
        return super.getAdHandler()
    }

    public override fun resetState() {
        super.resetState()
        // The list is replaced with a new one rather than cleared, so the next parse starts from
        // empty and tracking can fire again.
        trackingSent = false
        trackingUrls = ArrayList()
    }

    public override fun handleClick() {
        // The -1/-1 parameter pair is added before the superclass handles the click. linkUrl is
        // then opened and may be null if no lnk was parsed.
        addParam("-1", "-1")
        super.handleClick()
        LogHolder.logger.info("VponNativeAdController", "linkUrl : $linkUrl")
        openUrl(linkUrl)
    }


    override fun getAdId(): String {
        return NativeAdContract.adTypeCode
    }

    override fun release() {
        super.release()
    }

    val trackingJson: String
        get() {
            // Serializes the banner URL's query parameters, except those in filterKeys, plus
            // isIOS=false and the current media percentage. For example, ?title=A&lnk=B yields
            // isIOS, mediaViewablePercentage and lnk=B. With no banner URL the result is {}.
            val json = JSONObject()
            val filterKeys = listOf(
                "icon_url",
                "title",
                "icon_w",
                "icon_h",
                "cover_w",
                "cover_h",
                "social_c",
                "body",
                "r_s",
                "r_v",
                "ad_label",
                "om"
            )
            adData?.bannerUrl?.let { url ->
                val adUri: Uri = Uri.parse(url)
                try {
                    json.put("isIOS", false)
                    json.put("mediaViewablePercentage", mediaViewablePercentage)

                    // For a repeated key, getQueryParameter returns only the first value.
                    for (key in adUri.queryParameterNames) {
                        if (!filterKeys.contains(key)) {
                            json.put(key, adUri.getQueryParameter(key))
                        }
                    }
                } catch (e: JSONException) {
                }
            }
            return json.toString()
        }

    fun getMediaViewablePercentage(): Double {
        return mediaViewablePercentage
    }

    fun startMeasurement() {
        // Only forwards to the native ad listener, if one exists; no viewability state changes
        // here.
        val nl = getNativeAdListener()
        nl?.onExposureStart()
    }

    fun stopMeasurement() {
        val nl = getNativeAdListener()
        nl?.onExposureEnd()
    }

    /**
     * fire third tracking
     */
    public override fun sendThirdPartyTracking() {
        // The superclass tracking runs on every call; only the URLs collected here are gated by
        // trackingSent.
        super.sendThirdPartyTracking()
        if (trackingSent) return

        for (nativeTrackingUrl in trackingUrls) {
            try {
                // The key store is rebuilt for each URL. A failure to set it up skips only that
                // URL and is logged only when the exception has a message. trackingSent is still
                // set after the loop.
                RetrofitClient.instance(KeyStoreFactory.create(contextWeakReference.get()))
                    .getResponseAsync(nativeTrackingUrl, HttpRequester.ResponseCallback("ThirdPartyTracking", true))
            } catch (e: NoSuchAlgorithmException) {
                e.message?.let { LogHolder.logger.error("VponNativeAdController", it, e) }
            } catch (e: KeyStoreException) {
                e.message?.let { LogHolder.logger.error("VponNativeAdController", it, e) }
            } catch (e: KeyManagementException) {
                e.message?.let { LogHolder.logger.error("VponNativeAdController", it, e) }
            }
        }
        trackingSent = true
    }

    override fun attachAdView(adView: View?) {
        LogHolder.logger.info("VponNativeAdController", "setAdView")
        super.attachAdView(adView)

        if (adView is ViewGroup) {
            // Looked up only when the ad view is a ViewGroup; otherwise the previous mediaView is
            // kept.
            mediaView = findMediaView(adView)
        }
        // Observing is switched off, a new ExposureListener bound to adView is installed, and
        // observing is switched back on only once ad data is ready. Nothing is measured before the
        // ad loads.
        setViewabilityObserving(false)
        // update exposure listener
        setViewabilityListener(ExposureListener(adView))

        if (isAdReady()) {
            setAdVisible(true)
            setViewabilityObserving(true)
        } else {
            LogHolder.logger.warn(
                "VponNativeAdController",
                "not match condition to check viewability check, isAdReady = false"
            )
        }

        // Clickable children lose their own clicks so taps fall through to the root listener,
        // except for the tagged media and web views.
        setupClickableViews(adView)
        adView?.setOnClickListener(this.clickListener)
        if (shouldResetHandler()) {
            // isOMRegistered prevents a second registration when onAdDataReceived already
            // registered this view.
            getAdHandler()?.let { adSession ->
                if(!adSession.isOMRegistered()){
                    adSession.registerAdView(adView)
                    adSession.startAdSession()
                    adSession.activateOm()
                }
            }
        }
    }

    override fun setViewabilityObserving(enable: Boolean) {
        LogHolder.logger.info("enableVisibilityMonitor", "enableVisibilityMonitor:$enable")
        super.setViewabilityObserving(enable)
        // After enabling, dispatching a global layout on the ad view's tree makes its layout
        // listeners run now rather than at the next layout pass.
        if (enable && getViewabilityListener() != null) {
            val adView = getAdViewField()
            adView?.viewTreeObserver?.dispatchOnGlobalLayout()
        }
    }

    override fun onAdDataReceived(vponAdData: AdConfig) {
        LogHolder.logger.info("VponNativeAdController", "onReceived")

        super.onAdDataReceived(vponAdData)
        // The ad is marked ready before any listener runs, so an attachAdView call made from these
        // callbacks starts observing at once.
        setAdReady(true)
        notifyAdLoaded()
        val nativeAdListener: VponNativeAd.OnNativeAdLoadedListener? = nativeAdLoadedListener
        val bannerUrl = vponAdData.bannerUrl
        // Native data is parsed only when a loaded listener is set and a banner URL exists.
        // Without a listener, linkUrl and trackingUrls stay as they were.
        if (nativeAdListener != null && bannerUrl != null) {
            val adUri: Uri = Uri.parse(bannerUrl)
            nativeAdData = parseNativeAdData(adUri)
            nativeAdListener.onNativeAdLoaded(nativeAdData)
        }
        if (getAdViewField() != null) {
            setAdVisible(true)
            setViewabilityObserving(true)
        } else {
            LogHolder.logger.warn(
                "VponNativeAdController",
                "not match condition to check viewability check, adView null"
            )
        }
        // The session is created with the current obstructions. Registration needs an attached ad
        // view; if none is attached, attachAdView registers it later.
        if (shouldResetHandler()) {
            getAdHandler()?.run {
                setObstructViews(getObstructViews())
                createSession()
                createAdEvents()
                getAdViewField()?.let {
                    registerAdView(it)
                    startAdSession()
                    activateOm()
                }
            }
        }
    }

    fun requestAd(
        vponAdRequest: AdRequestParams?,
        callback: AdController2.AdDisplayCallback<*>,
        nativeAdData: NativeAdData?
    ) {
        // This object is the one parseNativeAdData fills in place. A null vponAdRequest throws at
        // the !! before any load starts.
        this.nativeAdData = nativeAdData
        loadAd(vponAdRequest!!, callback)
    }

    fun parseNativeAdData(adUri: Uri): NativeAdData? {
        var queryParameter: String?
        queryParameter = adUri.getQueryParameter("title")
        // A title is set only when it is present and non-empty and nativeAdData exists.
        // queryParameter is reused later for social_c.
        if (queryParameter == null || queryParameter.length <= 0 || nativeAdData == null) {
            queryParameter = null
        } else {
            nativeAdData?.setTitle(queryParameter)
        }
        val iconUrl: String? = adUri.getQueryParameter("icon_url")
        val iconWidth: String? = adUri.getQueryParameter("icon_w")
        val iconHeight: String? = adUri.getQueryParameter("icon_h")
        if (iconUrl != null && iconUrl.length > 0) {
            // The icon defaults to 128x128, and each dimension falls back separately, so
            // icon_w=abc&icon_h=64 gives 128x64. No icon is set without a non-empty icon_url.
            var iw = 128
            var ih = 128
            if (iconWidth != null && iconWidth.length > 0) {
                try {
                    iw = iconWidth.toInt()
                } catch (e: Exception) {
                }
            }
            if (iconHeight != null && iconHeight.length > 0) {
                try {
                    ih = iconHeight.toInt()
                } catch (e: Exception) {
                }
            }
            nativeAdData?.setIcon(iw, ih, iconUrl)
        }

        val coverUrl: String? = adUri.getQueryParameter("cover_url")
        val coverWidth: String? = adUri.getQueryParameter("cover_w")
        val coverHeight: String? = adUri.getQueryParameter("cover_h")
        // The cover defaults to 1200x627 with the same per-dimension fallback. The URL is stored
        // as both cover URL and cover image; getAdHandler checks the cover URL for .mp4.
        var cw = 1200
        var ch = 627
        if (coverUrl != null) {
            if (coverUrl.length > 0) {
                if (coverWidth != null && coverWidth.length > 0) {
                    try {
                        cw = coverWidth.toInt()
                    } catch (e: Exception) {
                    }
                }
                if (coverHeight != null && coverHeight.length > 0) {
                    try {
                        ch = coverHeight.toInt()
                    } catch (e: Exception) {
                    }
                }
                nativeAdData!!.setCoverUrl(coverUrl)
                nativeAdData!!.setCoverImage(cw, ch, coverUrl)
            }
        }

        queryParameter = adUri.getQueryParameter("social_c")
        if (queryParameter != null && queryParameter.length > 0) {
            nativeAdData!!.setSocialContent(queryParameter)
        }
        val body: String? = adUri.getQueryParameter("body")

        if (body != null && body.length > 0) {
            nativeAdData!!.setBody(body)
        }
        val actionName: String? = adUri.getQueryParameter("action_name")
        if (actionName != null && actionName.length > 0) {
            nativeAdData!!.setCallToAction(actionName)
        }
        val ratingScale: String? = adUri.getQueryParameter("r_s")
        val ratingVal: String? = adUri.getQueryParameter("r_v")
        if (ratingScale != null && ratingScale.length > 0) {
            // An empty or missing r_v falls back to the scale, so r_s=5 alone gives a rating of 5
            // out of 5.
            val ratingVal2 = if (ratingVal == null || ratingVal.length == 0) ratingScale else ratingVal
            val scale = ratingScale.toDouble()
            val `val` = ratingVal2.toDouble()
            nativeAdData!!.setRating(`val`, scale)
        }
        val lnk: String? = adUri.getQueryParameter("lnk")
        if (lnk != null && lnk.length > 0) {
            linkUrl = lnk
        }
        // put third party tracking
        val thirdParty = adUri.getQueryParameter("thr_track")
        if (thirdParty != null && thirdParty.length > 0) {
            trackingUrls.add(thirdParty)
        }

        // put tracking
        for (i in 0..9) {
            val qp: String? = adUri.getQueryParameter("tr$i")
            if (qp != null && qp.length != 0 && qp.lowercase(Locale.getDefault()).startsWith("http")) {
                trackingUrls.add(qp)
            }
        }

        val thr_track_array: String? = adUri.getQueryParameter("thr_track_array")
        // The value is a JSON object whose urls array holds the strings, e.g. {"urls":["a","b"]}.
        // On a JSON error, entries added before it stay in trackingUrls.
        if (thr_track_array != null && thr_track_array.length != 0) {
            try {
                val jsonObject = JSONObject(thr_track_array)
                val jsonArray: JSONArray = jsonObject.getJSONArray("urls")
                val jsonArrayLength: Int = jsonArray.length()
                for (j in 0 until jsonArrayLength) {
                    trackingUrls.add(jsonArray.getString(j))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        LogHolder.logger.info("VponNativeAdController", "thirdPartyTrackingUrls.size : " + trackingUrls.size)
        return nativeAdData
    }

    fun setNativeAdLoadedListener(listener: OnNativeAdLoadedListener?) {
        this.nativeAdLoadedListener = listener
    }

    fun setupClickableViews(adView: View?) {
        // Recurses through the whole subtree. A root that is not a ViewGroup only logs an error
        // and changes nothing.
        if (adView !is ViewGroup) {
            LogHolder.logger.error("VponNativeAdController", "view is not a viewGroup")
            return
        }
        for (i in 0 until (adView as ViewGroup).childCount) {
            val child: View = (adView as ViewGroup).getChildAt(i)

            if (child.isClickable) {
                LogHolder.logger.debug("VponNativeAdController", "tag : " + child.tag)
                if (child.tag != "MEDIAVIEW_WEBVIEW_CLICK" && child.tag != "VponMediaView" && child.tag != "webview") {
                    child.isClickable = false
                }
            }

            // 設定mediaViewVideo click
            val isMediaView = child is VponMediaView
            val childViewGroup: ViewGroup? =
                if (child is ViewGroup) child else null

            val mediaView: VponMediaView? =
                if (isMediaView) child as VponMediaView else null
            // Every VponMediaView at any depth gets the same clickListener as the root. Its
            // subtree is still walked because it is also a ViewGroup.
            mediaView?.setOnClickListener(this.clickListener)
            childViewGroup?.let {
                setupClickableViews(it)
            }
        }
    }

    fun attachMediaView() {
        // If the ad view is not a ViewGroup, this returns before observing is re-enabled.
        if (getAdViewField() !is ViewGroup) {
            return
        }
        val mediaView: VponMediaView? = findMediaView(getAdViewField() as ViewGroup)
        if (mediaView != null) {
            val nwv: View? = ViewManager.getStoredView()
            // The stored view is inserted only into an empty media view; a media view that already
            // has a child is left as is.
            if (mediaView.getChildCount() == 0 && nwv != null) {
                //make sure only one VponNativeWebView has
                attachViewToContainer(nwv, mediaView)
            }
        }
        setViewabilityObserving(true)
    }

    fun findMediaView(parent: ViewGroup): VponMediaView? {
        // Returns null whenever the attached ad view is not a ViewGroup, whatever parent is given.
        // Otherwise the search is depth-first in child order and stops at the first VponMediaView
        // found at any depth.
        if (getAdViewField() !is ViewGroup) {
            return null
        }
        var mediaView: VponMediaView? = null
        for (i in 0 until parent.childCount) {
            if (parent.getChildAt(i) is VponMediaView) {
                mediaView = parent.getChildAt(i) as VponMediaView
                break
            } else if (parent.getChildAt(i) is ViewGroup) {
                val vg = parent.getChildAt(i) as? ViewGroup
                vg?.let{
                    mediaView = findMediaView(it)
                    if (mediaView != null) break
                }
            }
        }
        return mediaView
    }

    fun attachViewToContainer(targetView: View, targetContainer: ViewGroup) {
        // Android's addView rejects a view that already has a parent, so the view is detached from
        // its current ViewGroup first.
        if (targetView.getParent() != null && targetView.getParent() is ViewGroup) {
            val parent: ViewGroup = targetView.getParent() as ViewGroup
            parent.removeView(targetView)
        }
        targetContainer.addView(targetView)
    }

    fun bindWebView(vponNativeWebView: NativeWebView) {
        // Open-measurement video callbacks are passed only when shouldResetHandler is true. Video
        // tracking data comes from the banner URL.
        val vponVideoListener = VideoListener(
            context,
            if (shouldResetHandler()) (getAdHandler() as AdHandler.OmViewCallbacks?) else null,
            VideoTrackingData(adData?.bannerUrl)
        )
        vponNativeWebView.bind(this, vponVideoListener)
    }

    inner class VideoListener(
        context: Context?,
        videoEvents: AdHandler.OmViewCallbacks?,
        videoTrackingData: VideoTrackingData
    ) : VponNativeVideoListener(context, videoEvents, videoTrackingData) {
        override fun onPlayerStateChanged(playerState: PlayerState?) {
            // FULLSCREEN stores the media view's first child, a NativeWebView, in ViewManager and
            // starts VponAdActivity; NORMAL finishes the controller's activity. Early returns in
            // the FULLSCREEN branch skip the superclass notification; all other paths reach it.
            if (PlayerState.FULLSCREEN == playerState) {
                if (adData == null) {
                    LogHolder.logger.error("VponNativeAdController", "onClick called, but vponAdData null")
                    return
                }
                fullscreen = true
                if (getAdViewField() !is ViewGroup) {
                    LogHolder.logger.error("VponNativeAdController", "onClick called, but adview not view group")
                    return
                }
                val mv: VponMediaView? = findMediaView(getAdViewField() as ViewGroup)
                if (mv?.getChildAt(0) !is NativeWebView) {
                    LogHolder.logger.error("VponNativeAdController", "onClick called, but VponNativeWebView not found")
                    return
                }
                val nwv: View = mv.getChildAt(0)
                // Storing the web view lets attachMediaView put this same view back into an empty
                // media view.
                ViewManager.setStoredView(nwv)
                val intent =
                    Intent(this@NativeAdController2.context, VponAdActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // NEW_TASK is required when starting an activity from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("k3y_vp0n_controller_", adData?.getController())
                this@NativeAdController2.loadWrapUrl(adData?.getController(), this@NativeAdController2)
                this@NativeAdController2.context?.startActivity(intent)
            } else if (PlayerState.NORMAL == playerState) {
                fullscreen = false
                val activity: Activity? = this@NativeAdController2.activity
                // Nothing happens when the controller holds no activity.
                activity?.finish()
            }
            super.onPlayerStateChanged(playerState)
        }

        override fun performCallToAction() {
            super.performCallToAction()
            // A call to action from the video is handled as an ad click, so linkUrl is opened.
            handleClick()
        }
    }

    inner class ExposureListener(adView: View?) : AbsExposureListener(adView) {
        /**
         * These scratch rects and the location array are reused on every callback; their contents
         * are only meaningful within one call.
         */
        val visibleRect2: Rect = Rect()
        val adRect: Rect = Rect()
        val locationOnScreen = intArrayOf(0, 0)
        override fun onViewabilityChanged(
            viewablePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect?,
            adRect: Rect
        ) {
            val shortString: String = visibleRect.toShortString()
            val access = LogHolder.logger
            val tag: String = AbsExposureListener.getTAG()
            access.info(tag, "onExposureChanged($viewablePercent/$shortString)")
            // The whole-ad ratio is always stored. The media figures below are computed only when
            // a media view was found and is shown on screen.
            this@NativeAdController2.setViewabilityRatio(viewablePercent)
            val mv: VponMediaView? = mediaView
            if (mv != null) {
                val viewIsShown = mv.getGlobalVisibleRect(visibleRect2) && mv.isShown()
                if (viewIsShown) {
                    val mediaViewWidth = visibleRect2.width()
                    val mediaViewHeight = visibleRect2.height()
                    mv.getLocationOnScreen(locationOnScreen)
                    // this.adRect is the media view's on-screen bounds; the adRect parameter is
                    // not used.
                    this.adRect[locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + mv.width] =
                        locationOnScreen[1] + mv.height
                    val viewablePercentage = Rect()
                    mediaViewablePercentage = 0.0
                    // Full screen gives 100. If getLocalVisibleRect succeeds,
                    // calculateVisibleRatio decides. Otherwise the result is visible area over
                    // on-screen area times 100, so a 300x200 view with 300x100 visible gives 50.0.
                    mediaViewablePercentage =
                        if (fullscreen) 100.0 else if (getLocalVisibleRect(
                                mv,
                                viewablePercentage,
                                false
                            )
                        ) calculateVisibleRatio(
                            mv,
                            viewablePercentage
                        ) else (mediaViewWidth * mediaViewHeight).toDouble() / (this.adRect.width() * this.adRect.height()) * 100
                    val nativeAdViewListener: NativeAdContract.VponNativeAdListener? = getNativeAdListener()
                    if (nativeAdViewListener != null) {
                        access.info(
                            AbsExposureListener.getTAG(),
                            "Media onExposureChanged(" + mediaViewablePercentage + "/" + visibleRect2.toShortString() + "/" + this.adRect.toShortString() + ")"
                        )
                        // The listener gets the media percentage, the media view's visible and
                        // on-screen rects, and no occlusion rect.
                        nativeAdViewListener.onExposureChanged(
                            mediaViewablePercentage,
                            visibleRect2,
                            null,
                            this.adRect
                        )
                    }
                }
            }
        }

        override fun getObstructViews(): List<VponObstructView?> {
            return this@NativeAdController2.getObstructViews()
        }

        override fun getAdName(): String {
            return licenseKey
        }

        override fun getObstructPayloads(): List<VponObstructView?> {
            return getObstructionList()
        }

        override fun getCoveredViews(): List<View>{
            return getVisibleViews()
        }

        override fun updateExposure() {
            // While isAdViewVisible is false, the measurement is skipped entirely and no update is
            // sent.
            if (isAdViewVisible()) {
                super.updateExposure()
            } else {
                val tag: String = AbsExposureListener.getTAG()
                LogHolder.logger.info(
                    tag,
                    "VponNativeAdExposureChangeListener, isAdViewEyeVisible() == false, skip super.measureExposure()"
                )
            }
        }

        override fun onExposureReached() {
            // Reaching exposure only triggers ensureInitialized here.
            ensureInitialized()
        }
    }

    companion object
}
