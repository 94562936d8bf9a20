/*
 * Extends MediaPlayer with flags that record the playback lifecycle and a mute setting applied
 * through setVolume. The overridden start, setOnPreparedListener and setOnCompletionListener keep
 * these flags in step. Prepared and completion callbacks are wrapped so the flags change around
 * the caller's listener, and the first start always rewinds and mutes. resetState clears the flags
 * and releases the native player, after which this MediaPlayer cannot be used again.
 */
package pelvarix

import android.media.MediaPlayer

class VponMediaPlayer : MediaPlayer() {
    var isStarted: Boolean = false
        private set
    var isPrepared: Boolean = false
    var isPlaybackCompleted: Boolean = false
    var isEnded: Boolean = false

    var isFirstQuartileReported: Boolean = false
    var isMidpointReported: Boolean = false
    var isThirdQuartileReported: Boolean = false

    private var muteState = true

    /**
     * Muting sets both channels to 0 and unmuting sets them to full volume 1; reading the property
     * never touches the player.
     */
    var mute: Boolean
        get() = muteState
        set(mute) {
            logger.debug(TAG, "setMute($mute) invoked!!")
            muteState = mute
            if (mute) {
                setVolume(0f, 0f)
            } else {
                setVolume(1f, 1f)
            }
        }

    var lastPosition = 0
    var progressMarker = 0
    var playbackMarker = 0

    fun isMuted(): Boolean {
        return muteState
    }

    fun getAspectRatio(): Double {
        var aspectRatio = 1.0
        // Returns height over width, for example 720 / 1280 = 0.5625, and 1.0 while either
        // dimension is still 0.
        if (videoHeight != 0 && videoWidth != 0) {
            aspectRatio = videoHeight / videoWidth.toDouble()
        }
        return aspectRatio
    }

    fun resetState() {
        isStarted = false
        isPrepared = false
        isPlaybackCompleted = false
        isEnded = false
        // Resetting muteState here does not call setVolume, and release() below frees the native
        // player.
        muteState = true

        stop()
        setSurface(null)
        setOnPreparedListener(null)
        setOnCompletionListener(null)
        setOnErrorListener(null)
        setOnBufferingUpdateListener(null)

        reset()
        release()
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in states such as after release, and that
     * case reports false.
     */
    override fun isPlaying(): Boolean {
        try {
            return super.isPlaying()
        } catch (e: IllegalStateException) {
            // avoid crash if we are not in playback state.
        }
        return false
    }

    fun isCompleted(): Boolean {
        logger.debug(TAG, "isCompleted.isStarted ? $isStarted")
        if (!isStarted) {
            return false
        }
        logger.trace(TAG, "getCurrentPosition() : $currentPosition")
        logger.trace(TAG, "getDuration() : $duration")
        // A position that has reached the duration marks completion even without the completion
        // callback. CompletionListenerWrapper seeks to the end, so this test also holds
        // afterwards.
        if (currentPosition >= duration) {
            isPlaybackCompleted = true
        }
        return isPlaybackCompleted
    }

    fun resume() {
        logger.debug(TAG, "resume invoked!!")
        // A completed player is not restarted; replay is the way back to the start.
        if (!isPlaybackCompleted) {
            start()
        }
    }

    fun replay() {
        pause()
        // The rewind is explicit here because start() rewinds only on the very first start; later
        // starts keep the current mute setting.
        seekTo(0)
        start()
    }

    override fun setOnCompletionListener(listener: OnCompletionListener?) {
        logger.debug(TAG, "setOnCompletionListener($listener) invoked!!")
        if (listener != null) {
            super.setOnCompletionListener(CompletionListenerWrapper(listener))
        } else {
            super.setOnCompletionListener(null)
        }
    }

    override fun setOnPreparedListener(listener: OnPreparedListener?) {
        logger.debug(TAG, "setOnPreparedListener($listener) invoked!!")
        if (listener != null) {
            super.setOnPreparedListener(PreparedListenerWrapper(listener))
        } else {
            super.setOnPreparedListener(null)
        }
    }

    override fun start() {
        logger.debug(TAG, "start invoked!!")
        // Make sure the first start begins at the beginning, and always muted.
        logger.trace(TAG, "start.isStarted(before) ? $isStarted")
        // isStarted stays true until resetState, so only the first start rewinds and forces mute.
        if (!isStarted) {
            seekTo(0)
            mute = true
        }
        isStarted = true
        isPlaybackCompleted = false
        super.start()
    }

    inner class PreparedListenerWrapper(
            private val listener: OnPreparedListener?
    ) : OnPreparedListener {
        private val tag = "InnerOnPreparedListener"
        override fun onPrepared(mp: MediaPlayer) {
            logger.debug(tag, "onPrepared invoked!!")

            isPrepared = true

            listener?.onPrepared(mp) ?: run {
                logger.warn(tag, "listener is null")
            }
        }

        /**
         * Runs when the wrapper is created inside setOnPreparedListener, so setting a listener
         * also mutes the player through setVolume.
         */
        init {
            mute = true
        }
    }

    inner class CompletionListenerWrapper(
            private val listener: OnCompletionListener?
    ) : OnCompletionListener {
        private val tag = "InnerOnCompletionListener"

        override fun onCompletion(mp: MediaPlayer) {
            logger.debug(tag, "onCompletion invoked!!")

            // The caller's listener runs before the flags are set, so it still sees
            // isPlaybackCompleted and isEnded as they were.
            listener?.onCompletion(mp) ?: run {
                logger.warn(tag, "listener is null") }

            isPlaybackCompleted = true
            isEnded = true
            mp.seekTo(mp.duration)
        }
    }

    companion object {
        private const val TAG = "VponMediaPlayer"
    }
}
