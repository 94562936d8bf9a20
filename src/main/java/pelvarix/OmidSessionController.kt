/*
 * Drives one Open Measurement session for an ad, from building it, through start, impression and
 * video playback events, to finish. A native session needs a service script and at least one
 * verification resource, and getNativeSession stores it in adSession; getWebViewAdSession only
 * returns its session, so a caller must place that in adSession before the later steps act on it.
 * After a session exists, the expected order is startAdSession, createAdEvents, registerAdView and
 * then doImpression. The flags _isAdSessionStart, isAdSessionFinished and isImpressionFired gate
 * these steps, so a successful impression blocks later ones and media events stop after finish.
 * Start and finish are moved onto the main thread.
 */
package pelvarix

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.vpon.Omid
import com.iab.omid.library.vpon.adsession.AdEvents
import com.iab.omid.library.vpon.adsession.AdSession
import com.iab.omid.library.vpon.adsession.AdSessionConfiguration
import com.iab.omid.library.vpon.adsession.AdSessionContext
import com.iab.omid.library.vpon.adsession.CreativeType
import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.vpon.adsession.ImpressionType
import com.iab.omid.library.vpon.adsession.Owner
import com.iab.omid.library.vpon.adsession.Partner
import com.iab.omid.library.vpon.adsession.VerificationScriptResource
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.MediaEvents
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.vpon.ads.VponAdRequest
import com.vpon.pojo.VponObstructView
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Pattern

internal abstract class OmidSessionController(context: Context?, _isVideoAd: Boolean) : AdHandler, AdHandler.OmViewCallbacks {
    companion object {
        /**
         * Matches one or more ASCII letters, digits or spaces and nothing else; isValidDescription
         * pairs it with a 50-character cap, so "Close button" passes and "close-btn" fails on the
         * hyphen.
         */
        private val alphanumericPattern = Pattern.compile("^[a-zA-Z0-9 ]+$")
    }

    /**
     * Public and settable: getNativeSession writes it, finishAdSession sets it back to null, and
     * start, ad events, view registration and impression logging all read it.
     */
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
        private set
    /**
     * Set true by startAdSession and never reset in this class; doImpression refuses to run until
     * it is true.
     */
    var _isAdSessionStart: Boolean = false
    /**
     * Once true it stays true, so startAdSession does nothing from then on and every media-event
     * forwarder returns early.
     */
    private var isAdSessionFinished: Boolean = false
    var isActivated: Boolean = false
    private var adSessionConfiguration: AdSessionConfiguration? = null
    /**
     * Set only after impressionOccurred returns without throwing, so a failed attempt leaves a
     * later call free to retry.
     */
    private var isImpressionFired = false
    /**
     * Created only in startAdSession, and only when the configuration makes native code the
     * media-events owner; otherwise it stays null and the media forwarders do nothing.
     */
    private var mediaEvents: MediaEvents? = null
    /**
     * Holds the caller's list itself, not a copy, so clearObstructions empties that same list.
     */
    private var obstructions: MutableList<VponObstructView>? = null
    /**
     * Makes registerAdView take effect once per controller, even across sessions.
     */
    private var hasRegisterAdView: Boolean = false
    private val contextRef: WeakReference<Context?> = WeakReference(context)
    /**
     * Defaults to true; when setOmStringValid sets it false, both session builders return null
     * before activating OMID.
     */
    private var isStringValidate: Boolean = true

    val isVideoCreative: Boolean = _isVideoAd

    /**
     * Created on first access and then reused for every session context this controller builds.
     */
    val partner: Partner by lazy { Partner.createPartner("AdPartner", "v5.5.2") }

    /**
     * Runs only while a session exists and finish has not happened; adSessionConfiguration is
     * unwrapped with !!, so one of the builders must have set it before adSession was assigned.
     */
    override fun startAdSession() {
        if (adSession != null && !isAdSessionFinished) {
            if (adSessionConfiguration!!.isNativeMediaEventsOwner) {
                // MediaEvents is created here, before start is called, and only when native code
                // owns media events.
                mediaEvents = MediaEvents.createMediaEvents(adSession)
            }
            // On the main thread start runs at once; otherwise it is posted, so the log line and
            // the flags below can run before the session has actually started.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                adSession!!.start()
            } else {
                Handler(Looper.getMainLooper()).post {
                    adSession!!.start()
                }
            }
            LogHolder.logger.info("OPEN-MEASUREMENT", "adSession(${adSession!!.adSessionId}).start !!")
            isAdSessionFinished = false
            _isAdSessionStart = true
        }
    }

    /**
     * The finish call, the clearing of adSession and the finished flag all run inside the block
     * handed to runOnUiThread, so adSession stays set until that block executes.
     */
    override fun finishAdSession() {
        // When adSession is null the run block is skipped and the trailing elvis lambda, invoked
        // right away, logs the skip.
        adSession?.run {
            AdUtils.helpers.runOnUiThread {
                LogHolder.logger.info("OPEN-MEASUREMENT", "adSession($adSessionId).finish invoked!!")
                finish()
                adSession = null
                isAdSessionFinished = true
            }
        } ?: { LogHolder.logger.info("AbsOmController", "skip doAdSessionFinish, adSession == null") }()
    }

    /**
     * Maps the SDK's public purpose enum onto OMID's one to one; any value not listed falls back
     * to OTHER.
     */
    private fun toSdkPurpose(purpose: VponAdRequest.FriendlyObstructionPurpose): FriendlyObstructionPurpose =
        when (purpose) {
            VponAdRequest.FriendlyObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            VponAdRequest.FriendlyObstructionPurpose.CLOSE_AD-> FriendlyObstructionPurpose.CLOSE_AD
            VponAdRequest.FriendlyObstructionPurpose.NOT_VISIBLE-> FriendlyObstructionPurpose.NOT_VISIBLE
            VponAdRequest.FriendlyObstructionPurpose.OTHER-> FriendlyObstructionPurpose.OTHER
            else -> FriendlyObstructionPurpose.OTHER
        }

    /**
     * Builds a new MraidScriptSource from the current context on every call and returns its
     * script; getNativeSession builds no session when this is null.
     */
    fun getServiceJs(): String? {
        LogHolder.logger.info("AbsOmController", "getServiceJs invoked!!")
        val myraidScriptSource = MraidScriptSource(contextRef.get())

        return myraidScriptSource.script()
    }

    /**
     * Turns each verification URL into a script resource with parameters; a URL counts only if it
     * parses and both vendorKey and params are non-empty. isVideoAd is not read. Example: one
     * verification with two URLs, one of them malformed, yields a list of one. When nothing
     * qualifies the method returns null instead of an empty list, which makes getNativeSession
     * return null.
     */
    private fun buildVerificationResources(verifications: MutableList<Verification>?, isVideoAd: Boolean): MutableList<VerificationScriptResource>? {
        val verifyResources = mutableListOf<VerificationScriptResource>()
        verifications?.forEach { verification ->
            val vendorKey: String? = verification.vendorKey
            val params: String? = verification.verificationParams

            verification.verificationUrl?.forEach {
                try {
                    val url = URL(it)
                    if (!vendorKey.isNullOrEmpty() && !params.isNullOrEmpty()) {
                        verifyResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, url, params))
                    }
                } catch (ex: Exception) {
                    // An exception without a message is skipped without any log entry.
                    ex.message?.let {
                        LogHolder.logger.error("AbsOmController", it, ex)
                    }
                }
            }
        }

        if (verifyResources.size == 0) {
            LogHolder.logger.info("AbsOmController", "getVerificationScriptResources return null")
            return null
        }

        return verifyResources
    }

    /**
     * Creates AdEvents once per controller while a session exists. A creation failure is logged
     * and leaves adEvents null, so doImpression later does nothing. The return inside run leaves
     * the whole function, so the "already created" log only runs when adEvents was non-null.
     */
    override fun createAdEvents() {
        adSession?.run {
            if (adEvents == null) {
                try {
                    adEvents = AdEvents.createAdEvents(this)
                    LogHolder.logger.info("AbsOmController", "createAdEvent success, adSessionId($adSessionId)")
                } catch (e: IllegalArgumentException) {
                    LogHolder.logger.info("AbsOmController", "createAdEvent fail, IllegalArgumentException:${e.message}, adSessionId($adSessionId)")
                } catch (e: IllegalStateException) {
                    LogHolder.logger.info("AbsOmController", "createAdEvent fail, IllegalStateException:${e.message}, adSessionId($adSessionId)")
                }
                return
            }
            LogHolder.logger.info("AbsOmController", "adEvents already created, skip createAdEvent(), adSessionId($adSessionId)")
        } ?: { LogHolder.logger.info("AbsOmController", "createAdEvent fail, adSession null, adSessionId(${adSession?.adSessionId})") }()
    }

    /**
     * Activates OMID before building the configuration, and overwrites adSessionConfiguration even
     * when it later returns null. Impressions are always native-owned here. With isVideoAd true
     * the creative is VIDEO and native also owns media events; with false it is NATIVE_DISPLAY
     * with no media owner, so startAdSession creates no MediaEvents.
     */
    fun getNativeSession(verifications: MutableList<Verification>?, isVideoAd: Boolean): AdSession? {
        if (!isStringValidate) {
            LogHolder.logger.info("AbsOmController", "getNativeSession return null, OM string not validate")
            return null
        }

        activateOmid()

        val videoEventsOwner: Owner? = if (isVideoAd) Owner.NATIVE else null

        LogHolder.logger.info("AbsOmController", "videoEventsOwner is null ? ${videoEventsOwner == null}")

        adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            if (isVideoAd) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY,
            ImpressionType.UNSPECIFIED,
            Owner.NATIVE,
            videoEventsOwner,
            false
        )

        val omidJs = getServiceJs()

        LogHolder.logger.debug("AbsOmController", "omidJs : $omidJs")

        val resources = buildVerificationResources(verifications, isVideoAd)

        // A session is created only when both the service script and at least one verification
        // resource exist; otherwise adSession keeps whatever value it had before.
        return if (resources != null && omidJs != null) {
            val context = AdSessionContext.createNativeAdSessionContext(partner, omidJs, resources, null, null)

            adSession = AdSession.createAdSession(adSessionConfiguration, context)
            // Obstructions are applied once, at build time; an obstruction with an invalid
            // description is still added, but with a null description.
            obstructions?.forEach {
                val desc = if (isValidDescription(it.description)) {
                    it.description
                } else {
                    null
                }
                adSession?.addFriendlyObstruction(it.obstructView, toSdkPurpose(it.purpose), desc)
            }
            adSession
        } else {
            LogHolder.logger.info("AbsOmController", "getNativeSession return null")
            null
        }
    }

    /**
     * A null description counts as valid. Otherwise it needs 50 characters or fewer, all matching
     * alphanumericPattern; a 51-character all-letter string fails on length alone.
     */
    private fun isValidDescription(description: String?): Boolean {
        if (description == null) return true

        val validLength = description.length <= 50
        val validCharacters = alphanumericPattern.matcher(description).matches()

        if (!validLength || !validCharacters) {
            LogHolder.logger.error("AbsOmController", "addFriendlyObstruction description format is illegal!!! description limit at 50 characters and characters contain only `A-z`,`0-9` or a space")
            return false
        }

        return true
    }

    /**
     * Unlike getNativeSession, this needs no service script or verification resources and does not
     * store the session in adSession. For video, JavaScript owns both impressions and media
     * events, so doImpression skips because the impression is not native-owned, and no MediaEvents
     * is created. For display, native code owns impressions and nothing owns media events.
     */
    fun getWebViewAdSession(webView: WebView?, isVideoAd: Boolean): AdSession? {
        LogHolder.logger.info("AbsOmController", "getWebViewAdSession invoked!!")
        LogHolder.logger.info("AbsOmController", "webView is null ? ${webView == null}")

        if (webView == null) {
            LogHolder.logger.info("AbsOmController", "getWebViewAdSession return null, webView null")
            return null
        }

        if (!isStringValidate) {
            LogHolder.logger.info("AbsOmController", "getWebViewAdSession return null, OM string not validate")
            return null
        }

        activateOmid()

        adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            if (isVideoAd) CreativeType.DEFINED_BY_JAVASCRIPT else CreativeType.HTML_DISPLAY,
            ImpressionType.UNSPECIFIED,
            if (isVideoAd) Owner.JAVASCRIPT else Owner.NATIVE,
            if (isVideoAd) Owner.JAVASCRIPT else Owner.NONE,
            false
        )

        val context = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null)

        val session = AdSession.createAdSession(adSessionConfiguration, context)

        obstructions?.forEach {
            val desc = if (isValidDescription(it.description)) {
                it.description
            } else {
                null
            }
            session?.addFriendlyObstruction(it.obstructView, toSdkPurpose(it.purpose), desc)
        }
        return session
    }

    /**
     * Empties the caller's list in place; a session already built keeps the obstructions it was
     * given.
     */
    override fun clearObstructions() {
        obstructions?.clear()
    }

    override fun setOmStringValid(b: Boolean) {
        LogHolder.logger.info("OPEN-MEASUREMENT", "OMStringValidate : $b")
        isStringValidate = b
    }

    /**
     * Only sessions built after this call see the new list, because obstructions are applied while
     * a session is built.
     */
    override fun setObstructions(obstructViews: MutableList<VponObstructView>?) {
        this.obstructions = obstructViews
    }

    /**
     * Registers only while adSession exists; a call made before that does not set the flag, so a
     * later call can still register. The view is passed through even when it is null.
     */
    override fun registerAdView(adView: View?) {
        LogHolder.logger.info("AbsOmController",  "adView is null ? ${adView == null}")
        if (!hasRegisterAdView) {
            if (adSession != null) {
                LogHolder.logger.info("OPEN-MEASUREMENT", "adSession(${adSession?.adSessionId}).registerAdView")
                adSession?.registerAdView(adView)
                hasRegisterAdView = true
            }
        }
    }

    override fun doImpression() {
        // an impression is only sent for a started, unfinished session that owns native impressions
        if (!_isAdSessionStart) {
            LogHolder.logger.info("OPEN-MEASUREMENT", "skip doImpression, _isAdSessionStart == false, make sure to call doAdSessionStart first, adSessionId(" + adSession?.adSessionId + ")")
            return
        }
        if (isAdSessionFinished) {
            LogHolder.logger.info("OPEN-MEASUREMENT", "skip doImpression, isAdSessionFinished == true, adSession is already finished, adSessionId(" + adSession?.adSessionId + ")")
            return
        }
        if (adSessionConfiguration == null) {
            LogHolder.logger.info("OPEN-MEASUREMENT", "skip doImpression, adSessionConfiguration == null, adSessionId(" + adSession?.adSessionId + ")")
            return
        }
        if (adSessionConfiguration?.isNativeImpressionOwner == false) {
            LogHolder.logger.info("OPEN-MEASUREMENT", "skip doImpression, isNativeImpressionOwner == false, adSessionId(" + adSession?.adSessionId + ")")
            return
        }
        if (isImpressionFired) {
            LogHolder.logger.info("OPEN-MEASUREMENT", "skip doImpression, isImpressionFired == true, adSessionId(" + adSession?.adSessionId + ")")
            return
        }
        // Copied into a local variable so the UI-thread block uses the current instance. If
        // createAdEvents was never called or failed, nothing happens and nothing is logged.
        val events = adEvents
        if (events != null) {
            AdUtils.helpers.runOnUiThread {
                try {
                    events.impressionOccurred()
                    isImpressionFired = true
                    LogHolder.logger.info("OPEN-MEASUREMENT", "doImpression success, adSessionId(" + adSession?.adSessionId + ")")
                } catch (e: IllegalStateException) {
                    LogHolder.logger.info("OPEN-MEASUREMENT", "doImpression fail, IllegalStateException:${e.message}, adSessionId(" + adSession?.adSessionId + ")")
                }
            }
        }
    }

    override fun isAdSessionStarted(): Boolean {
        return _isAdSessionStart
    }

    override fun isVideoAd(): Boolean {
        return isVideoCreative
    }

    /**
     * Called by both session builders before the configuration is created, and it hands OMID the
     * application context of the held context.
     */
    fun activateOmid() {
        Omid.activate(contextRef.get()!!.applicationContext)
    }

    /**
     * This forwarder and each one after it is a no-op after finishAdSession, or when mediaEvents
     * was never created.
     */
    override fun resume() {
        if (isAdSessionFinished) return
        mediaEvents?.resume()
    }

    override fun onComplete() {
        if (isAdSessionFinished) return
        mediaEvents?.complete()
    }

    override fun bufferStart() {
        if (isAdSessionFinished) return
        mediaEvents?.bufferStart()
    }

    override fun onBufferFinish() {
        if (isAdSessionFinished) return
        mediaEvents?.bufferFinish()
    }

    override fun midpoint() {
        if (isAdSessionFinished) return
        mediaEvents?.midpoint()
    }

    override fun pause() {
        if (isAdSessionFinished) return
        mediaEvents?.pause()
    }

    override fun firstQuartile() {
        if (isAdSessionFinished) return
        mediaEvents?.firstQuartile()
    }

    /**
     * The Long is converted to Float for OMID, so only whole values such as 0 or 1 can reach it.
     */
    override fun onVolumeChange(volume: Long) {
        if (isAdSessionFinished) return
        mediaEvents?.volumeChange(volume.toFloat())
    }

    /**
     * Duration and volume go to OMID unchanged; unlike onVolumeChange, no conversion is needed.
     */
    override fun start(duration: Float, volume: Float) {
        if (isAdSessionFinished) return
        mediaEvents?.start(duration, volume)
    }

    override fun onUserInteraction(interactionType: InteractionType) {
        if (isAdSessionFinished) return
        mediaEvents?.adUserInteraction(interactionType)
    }

    override fun onPlayerStateChange(playerState: PlayerState) {
        if (isAdSessionFinished) { return }
        mediaEvents?.playerStateChange(playerState)
    }

    override fun onThirdQuartile() {
        if (isAdSessionFinished) return
        mediaEvents?.thirdQuartile()
    }
}
