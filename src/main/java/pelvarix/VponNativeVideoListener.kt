/*
 * Forwards video player events to an optional OmViewCallbacks, logging each one under the same tag
 * first. At construction it reads two device identifiers into its fields and tries to build a
 * RetrofitClient from a key store made by AdWebView.KeyStoreFactory. Every callback except
 * onReplay and performCallToAction is passed on unchanged when videoEvents is not null; those two
 * only log. Because the class is open, a subclass can override single callbacks and keep the rest.
 */
package pelvarix

import android.content.Context
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

internal open class VponNativeVideoListener(
    context: Context?,
    private val videoEvents: OmViewCallbacks?,
    private val videoTrackingData: VideoTrackingData) : VideoPlayerListener {
    private var publisherId: String? = null
    private var placementId: String? = null
    var keyStore: RetrofitClient? = null

    init {

        // Both values come from DeviceInfo.getInstance with the constructor's context, which the
        // parameter type allows to be null.
        this.publisherId = DeviceInfo.getInstance(context).advertisingId
        this.placementId = DeviceInfo.getInstance(context).androidId
        // the client stays null when the key store cannot be set up
        try {
            // Only these three checked exceptions are caught; any other exception from
            // createKeyStore or createClient propagates out of the constructor.
            this.keyStore = RetrofitClient.createClient(AdWebView.KeyStoreFactory.createKeyStore(context))
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: KeyStoreException) {
        } catch (e: KeyManagementException) {
        }

    }

    override fun onPlayerStateChanged(playerState: PlayerState) {

        VponLogger.d("VponNativeVideoListenerImpl", "onPlayerStateChanged:" + playerState)

        // videoEvents is a private val set once in the constructor, so this null check gives the
        // same answer for the whole life of the object.
        if (this.videoEvents != null) {
            this.videoEvents.onPlayerStateChanged(playerState)
        }
    }

    override fun onResume() {

        VponLogger.d("VponNativeVideoListenerImpl", "onResume")

        if (this.videoEvents != null) {
            this.videoEvents.onResume()
        }
    }

    override fun onBufferStart() {

        VponLogger.d("VponNativeVideoListenerImpl", "onBufferStart")

        if (this.videoEvents != null) {
            this.videoEvents.onBufferStart()
        }
    }

    override fun onMidPoint() {

        VponLogger.d("VponNativeVideoListenerImpl", "onMidPoint")

        if (this.videoEvents != null) {
            this.videoEvents.onMidPoint()
        }
    }

    override fun onFirstQuartile() {

        VponLogger.d("VponNativeVideoListenerImpl", "onFirstQuartile")

        if (this.videoEvents != null) {
            this.videoEvents.onFirstQuartile()
        }
    }

    override fun onComplete() {

        VponLogger.d("VponNativeVideoListenerImpl", "onComplete")

        if (this.videoEvents != null) {
            this.videoEvents.onComplete()
        }
    }

    override fun onBufferFinished() {

        VponLogger.d("VponNativeVideoListenerImpl", "onBufferFinished")

        if (this.videoEvents != null) {
            this.videoEvents.onBufferFinished()
        }
    }

    override fun onThirdQuartile() {

        VponLogger.d("VponNativeVideoListenerImpl", "onThirdQuartile")

        if (this.videoEvents != null) {
            this.videoEvents.onThirdQuartile()
        }
    }

    /**
     * Only logged; a replay is not passed to videoEvents.
     */
    override fun onReplay() {

        VponLogger.d("VponNativeVideoListenerImpl", "onReplay")
    }

    /**
     * Only logged; nothing is forwarded here, so any handling of the call to action has to come
     * from an override.
     */
    override fun performCallToAction() {

        VponLogger.d("VponNativeVideoListenerImpl", "performCallToAction")
    }

    /**
     * The volume value is forwarded unchanged as a Long.
     */
    override fun onVolumeChange(volume: Long) {

        VponLogger.d("VponNativeVideoListenerImpl", "onVolumeChange")

        if (this.videoEvents != null) {
            this.videoEvents.onVolumeChange(volume)
        }
    }

    override fun onPause() {

        VponLogger.d("VponNativeVideoListenerImpl", "onPause")

        if (this.videoEvents != null) {
            this.videoEvents.onPause()
        }
    }

    /**
     * Passes duration and volume through as given, with no check of their ranges.
     */
    override fun onStart(duration: Float, volume: Float) {

        VponLogger.d("VponNativeVideoListenerImpl", "onStart")

        if (this.videoEvents != null) {
            this.videoEvents.onStart(duration, volume)
        }
    }

    override fun onAdUserInteraction(interactionType: InteractionType) {

        VponLogger.d("VponNativeVideoListenerImpl", "onAdUserInteraction")

        if (this.videoEvents != null) {
            this.videoEvents.onAdUserInteraction(interactionType)
        }
    }


}
