/*
 * Plays a downloaded video ad in a CusPlayerView, sends its tracking URLs and hands control back
 * through onCompleteItvc when the ad ends, fails, is skipped or its landing page was opened. On
 * view creation it downloads the ad through ItvcManager only when ItvcCounter.shouldLoad() allows
 * it, then sets the media once a result arrives. A Handler reruns videoTracking every 100 ms to
 * drive the skip countdown, the click-through and the quartile events, while the player callback
 * sends the start and complete events. The once-only flags keep each tracking group from being
 * sent twice, and isPaused, pauseAt and isVisibleOnList keep the lifecycle methods and the list's
 * visibility in step so playback resumes where it stopped.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.Player
import com.zentetec.on.R
import com.zentetec.on.adController.itvc.ItvcCombine
import com.zentetec.on.adController.itvc.ItvcCounter
import com.zentetec.on.adController.itvc.ItvcManager
import com.zentetec.on.adControllerWithKotlin.openX.ImpressionLog
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.customComponent.Media
import com.zentetec.on.customComponent.PlayerCallback
import com.zentetec.on.log.CLog

class ItvcFragment : BasePlayerFragment() {

    /**
     * Media built from the downloaded video path; videoTracking sets it on the player again when
     * the player reports no duration.
     */
    var media: Media? = null
    private var iManager: ItvcManager? = null
    /**
     * Download result holding the video path, click destination, skip-offset string and tracking
     * URL lists; while it is null, downloadComplete ends the ad flow and videoTracking does
     * nothing.
     */
    private var iResult: ItvcCombine? = null
    /**
     * Created in initView; it runs videoTracking and then reschedules itself, so it keeps ticking
     * until its callbacks are removed.
     */
    private var rTracking: Runnable? = null
    private var handler: Handler? = null
    /**
     * Set in onPause and cleared in onResume; videoTracking and setIsVisibleOnList check it so the
     * player stays paused while the fragment is paused.
     */
    private var isPaused = false
    /**
     * Playback position in milliseconds saved on pause and sought back to on resume.
     */
    private var pauseAt: Long = 0
    /**
     * Receives the current mute state each time the ad flow ends.
     */
    var onCompleteItvc: ((isMuted: Boolean) -> Unit)? = null
    /**
     * Set once the landing page intent has started; the next onResume then ends the ad instead of
     * resuming it.
     */
    private var landingIsClicked = false
    private var videoIsEnd = false
    private var videoIsReady = false

    /**
     * Each tracking group is sent at most once per fragment instance, although the callback and
     * the 100 ms poll see the same state many times.
     */
    private var _startImpressionIsLogged = false
    private var _firstQuartileIsLogged = false
    private var _midpointIsLogged = false
    private var _thirdQuartileLogged = false
    private var _completeIsLogged = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_itvc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player, the download manager and the polling task when the view goes away.
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null)
            requireView().findViewById<CusPlayerView>(R.id.videoView).releasePlayer()
        iManager?.release()
        stopVideoTracking()
    }

    override fun onResume() {
        super.onResume()
        // Only a fragment whose user-visible hint is set resumes playback; others return
        // untouched.
        if (!userVisibleHint)
            return

        isPaused = false
        // Coming back from the opened landing page ends the ad rather than resuming it.
        if (landingIsClicked) {
            stopVideoTracking()
            onCompleteItvc?.invoke(isMuted)
            return
        }
        // Resumes from the position saved in onPause, and only while the item is visible in its
        // list.
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && isVisibleOnList) {
            requireView().findViewById<CusPlayerView>(R.id.videoView).seekTo(pauseAt)
            requireView().findViewById<CusPlayerView>(R.id.videoView).start()
        }

        startVideoTracking()
    }

    override fun onPause() {
        super.onPause()
        // Reschedules the poll; because isPaused is set next, the following tick pauses the player
        // again if anything restarted it.
        startVideoTracking()
        isPaused = true
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            // A finishing activity will not come back, so the player is released; otherwise it is
            // paused and its position kept for onResume.
            if (activity != null && activity!!.isFinishing) {
                requireView().findViewById<CusPlayerView>(R.id.videoView).releasePlayer()
            } else {
                requireView().findViewById<CusPlayerView>(R.id.videoView).pause()
                pauseAt = requireView().findViewById<CusPlayerView>(R.id.videoView).currentPosition
            }
        }
    }

    private fun initView() {
        // Handler() without arguments binds to the calling thread's Looper, here the main thread
        // since initView runs from onViewCreated.
        handler = Handler()
        rTracking = Runnable {
            videoTracking()
            startVideoTracking()
        }
        // Polling starts before any ad is loaded; each tick does nothing until iResult is set.
        startVideoTracking()

        // The mute button flips isMuted and applies it to the player volume and the button icon.
        if (requireView().findViewById<ImageView?>(R.id.itvcMuteBtn) != null) {
            requireView().findViewById<ImageView>(R.id.itvcMuteBtn).setOnClickListener {
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                    isMuted = !isMuted
                    updateMuteState()
                }
            }
        }
        // When no ad should load, the caller is told at once and no download starts.
        if (ItvcCounter.shouldLoad()) {
            iManager = ItvcManager(object : ItvcManager.ItvcListener {
                override fun downloadSuccess(result: ItvcCombine?) {
                    iResult = result
                    downloadComplete()
                }

                override fun downloadFail() {
                    downloadComplete()
                }

                // With iResult still null, downloadComplete ends the ad flow; if a result already
                // arrived, it sets the video up again.
                override fun timeOut() {
                    //skip when playback has already started
                    if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && requireView().findViewById<CusPlayerView>(R.id.videoView).currentPosition <= 0)
                        downloadComplete()
                }
            })
            iManager?.downloadItvc()
        } else {
            onCompleteItvc?.invoke(isMuted)
        }
    }

    private fun downloadComplete() {
        // Skipped when the view is already gone, so a late download result does not touch a
        // destroyed layout.
        if (view != null) {
            if (iResult != null)
                setItvcVideo()
            else {
                stopVideoTracking()
                onCompleteItvc?.invoke(isMuted)
            }
        }
    }

    private fun setItvcVideo() {
        try {
            // Any earlier player is released before the ad's media is set, and the video path goes
            // through App.instance.formatUrl first.
            requireView().findViewById<CusPlayerView>(R.id.videoView).releasePlayer()
            media = Media(Uri.parse(App.instance.formatUrl(iResult!!.videoPath)))
            setVideoMedia(media!!, true)
        } catch (e: ParserException) {
            stopVideoTracking()
            onCompleteItvc?.invoke(isMuted)
        }

        // The callback is attached after the media, whether or not setting it failed.
        requireView().findViewById<CusPlayerView>(R.id.videoView).setPlayerCallback(object : PlayerCallback {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // Only the first READY state sends the start event; later READY states
                        // after buffering or seeking send nothing more.
                        if (!videoIsReady) {
                            videoIsReady = true
                            // Impression and start URLs are sent together as one batch.
                            if (iResult != null && !_startImpressionIsLogged) {
                                _startImpressionIsLogged = true
                                val urlList = ArrayList<String>()
                                urlList.addAll(iResult!!.impression)
                                urlList.addAll(iResult!!.start)
                                impressionLog(urlList)
                            }
                        }
                    }
                    Player.STATE_ENDED -> {
                        // The player is paused at every end state, but the complete URLs,
                        // stopVideoTracking and onCompleteItvc happen only on the first one.
                        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null)
                            requireView().findViewById<CusPlayerView>(R.id.videoView).pause()
                        if (!videoIsEnd) {
                            videoIsEnd = true
                            if (iResult != null && !_completeIsLogged) {
                                _completeIsLogged = true
                                val urlList = ArrayList<String>()
                                urlList.addAll(iResult!!.complete)
                                impressionLog(urlList)
                                stopVideoTracking()
                                onCompleteItvc?.invoke(isMuted)
                            }
                        }
                    }
                }
            }

            override fun onPlayerError(error: Exception): Boolean {
                return false
            }
        })
    }

    /**
     * Runs each tick while polling is active; an exception is printed and polling goes on, because
     * rTracking reschedules after this returns.
     */
    private fun videoTracking() {
        try {
            if (iResult != null) {
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                    val duration = requireView().findViewById<CusPlayerView>(R.id.videoView).duration
                    val currentTime = requireView().findViewById<CusPlayerView>(R.id.videoView).currentPosition
                    // When the player reports a duration of -1 and the item is visible, the media
                    // is set again with autoplay.
                    if (duration == -1L && isVisibleOnList) {
                        setVideoMedia(media!!, true)
                    }

                    //set timer
                    val startAt = iResult!!.duration.split(":")
                    // The duration string is read as hh:mm:ss and gives the second after which
                    // skipping is allowed; "00:00:05" gives 5, and at a position of 2300 ms the
                    // integer division gives 2, leaving 3. A string without three numeric parts
                    // throws, is caught below and ends that tick early.
                    val startSecond = startAt[0].toInt() * 60 * 60 + startAt[1].toInt() * 60 + startAt[2].toInt()
                    val remainTime = startSecond - currentTime / 1000
                    // The click listener is set again on every tick, always pointing at the same
                    // destination.
                    requireView().findViewById<FrameLayout>(R.id.itvcLayer).setOnClickListener {
                        val clickUrl = iResult!!.destination
                        try {
                            // Only a destination with some text before "://" is opened; any other
                            // string makes the tap do nothing.
                            if (clickUrl.matches("(.+)(://)(.*)".toRegex())) {
                                val openURL = Intent(Intent.ACTION_VIEW)
                                openURL.data = Uri.parse(clickUrl)
                                // If no activity can handle the URL, startActivity throws and the
                                // catch below ends the ad.
                                startActivity(openURL)
                                landingIsClicked = true
                            }
                        } catch (e: Exception) {
                            //open url error
                            stopVideoTracking()
                            onCompleteItvc?.invoke(isMuted)
                        }
                    }

                    // The skip label stays hidden until the player reports a positive duration.
                    requireView().findViewById<TextView>(R.id.skipText).visibility = if (duration > 0) View.VISIBLE else View.GONE
                    if (duration > 0) {
                        requireView().findViewById<TextView>(R.id.skipText).visibility = View.VISIBLE
                        // While remainTime is positive the label shows the countdown and ignores
                        // taps; from zero on it shows the skip text and a tap ends the ad.
                        if (remainTime > 0) {
                            requireView().findViewById<TextView>(R.id.skipText).text = App.instance.getHtmlTextWithTranslate("廣告可在" + remainTime + "秒後跳過")
                            requireView().findViewById<TextView>(R.id.skipText).setOnClickListener(null)
                        } else {
                            requireView().findViewById<TextView>(R.id.skipText).text = App.instance.getHtmlTextWithTranslate("略過廣告")
                            requireView().findViewById<TextView>(R.id.skipText).setOnClickListener {
                                stopVideoTracking()
                                onCompleteItvc?.invoke(isMuted)
                            }
                        }

                        //tracking
                        if (!_firstQuartileIsLogged && currentTime >= duration * 0.25) {
                            _firstQuartileIsLogged = true
                            val urlList = ArrayList<String>()
                            urlList.addAll(iResult!!.firstQuartile)
                            impressionLog(urlList)
                        }

                        if (!_midpointIsLogged && currentTime >= duration * 0.5) {
                            _midpointIsLogged = true
                            val urlList = ArrayList<String>()
                            urlList.addAll(iResult!!.midpoint)
                            impressionLog(urlList)
                        }

                        if (!_thirdQuartileLogged && currentTime >= duration * 0.75) {
                            _thirdQuartileLogged = true
                            val urlList = ArrayList<String>()
                            urlList.addAll(iResult!!.thirdQuartile)
                            impressionLog(urlList)
                        }
                    }

                    // Keeps the player paused while the fragment is paused, even if something
                    // started it again.
                    if (isPaused)
                        requireView().findViewById<CusPlayerView>(R.id.videoView).pause()
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Each URL is passed to ImpressionLog.log in list order; an empty list sends nothing.
     */
    private fun impressionLog(urlList: ArrayList<String>) {
        for (itemString in urlList) {
            CLog.d("yyr_debug", "ItvcFragment impressionLog(.) itemString 222>> $itemString");
            ImpressionLog.log(itemString)
        }
    }

    private fun startVideoTracking() {
        // Removing before posting keeps at most one tick pending; before initView the handler is
        // null and this does nothing.
        if (handler != null) {
            handler!!.removeCallbacks(rTracking!!)
            handler!!.postDelayed(rTracking!!, 100)
        }
    }

    private fun stopVideoTracking() {
        // Stops the player as well as removing the pending tick, and comes before onCompleteItvc
        // on the exit paths that use it.
        requireView().findViewById<CusPlayerView>(R.id.videoView).stop()
        handler?.removeCallbacks(rTracking!!)
    }

    /**
     * Errors from setMedia are printed, not thrown, and the mute state is applied to the new media
     * either way.
     */
    @Throws(ParserException::class)
    private fun setVideoMedia(media: Media, shouldAutoPlay: Boolean) {
        try {
            requireView().findViewById<CusPlayerView>(R.id.videoView).setMedia(media, shouldAutoPlay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateMuteState()
    }

    /**
     * Muted sets volume 0 and unmuted sets 1, with the button icon changed to match.
     */
    private fun updateMuteState() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) == null)
            return

        if (isMuted) {
            requireView().findViewById<CusPlayerView>(R.id.videoView).setVolume(0f)
            if (requireView().findViewById<ImageView?>(R.id.itvcMuteBtn) != null) {
                requireView().findViewById<ImageView>(R.id.itvcMuteBtn).setImageResource(R.drawable.player_bt_mute_on)
            }
        } else {
            requireView().findViewById<CusPlayerView>(R.id.videoView).setVolume(1f)
            if (requireView().findViewById<ImageView?>(R.id.itvcMuteBtn) != null) {
                requireView().findViewById<ImageView>(R.id.itvcMuteBtn).setImageResource(R.drawable.player_bt_mute_off)
            }
        }
    }

    override fun setIsVisibleOnList(isVisibleOnList: Boolean) {
        // Ignored while detached from an activity; playback starts only when visible, not ended
        // and not paused, and every other case pauses.
        if (activity == null) return

        super.isVisibleOnList = isVisibleOnList
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            if (isVisibleOnList && !videoIsEnd && !isPaused) {
                requireView().findViewById<CusPlayerView>(R.id.videoView).start()
            } else {
                requireView().findViewById<CusPlayerView>(R.id.videoView).pause()
            }
        }
    }
}
