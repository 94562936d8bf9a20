/*
 * Plays one video item inside a fragment, drives its controller overlay and sends analytics when
 * the item opens. The item comes from a Gson-serialised "vItem" argument, or else from
 * OntvHelper.videoPlaying. setVideoItem loads the thumbnail and caption and then picks a stream
 * path, first fetching a quality map when the path contains "m3u8". setVideoPath and videoStart
 * hand a Media to CusPlayerView, whose state callback toggles the loading overlay, records
 * duration and requests the next video once playback ends. A TimerHandler repeatedly runs
 * videoTracking, which rebuilds a missing player, keeps seek bar, texts and widgets in step, while
 * lifecycle, list visibility and user-pause flags decide whether playback resumes.
 */
package com.zentetec.on.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.customComponent.Media
import com.zentetec.on.customComponent.PlayerCallback
import com.zentetec.on.customComponent.QualitySettingManager
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.utilities.ControllerVisibilityManager
import com.zentetec.on.utilities.GlideUtil
import com.zentetec.on.utilities.OntvHelper
import com.zentetec.on.utilities.TimerHandler

/**
 * Registers itself as the MediaSourceEventListener of every media it sets (see setVideoMedia), so
 * onDownstreamFormatChanged receives the track formats used for the automatic resolution label.
 */
class OntvPlayerFragment : BasePlayerFragment(), MediaSourceEventListener {
    /**
     * Picked from the "shareType" argument by exact enum name through valueOf, so the string must
     * be "Ontv" or "News"; News shares the item's own shareLink, Ontv builds a link from id,
     * createtime and subSectionId.
     */
    enum class ShareType {
        Ontv,
        News
    }

    /**
     * Implemented by the host activity; the fragment checks the activity with `is` before each
     * cast and reads isFullScreen back after toggling, so its own flag mirrors the activity.
     */
    interface FullScreenToggleListener {
        var isFullScreen: Boolean
        fun toggleFullScreen(
            parentContainerId: Int,
            contentFrame: View?,
            playerFragment: Fragment?
        )
    }

    /**
     * Called from the share button handler after the share sheet is requested, with the item's id
     * and its untrimmed title.
     */
    interface PlayerShareOnClickListener {
        fun onClick(videoId: String, title: String)
    }


    /**
     * Used only by selectVideoByLang to fetch the playlist quality map.
     */
    private val apiManager = MasterApiManager.create()

    /**
     * Cache of the parsed "vItem" argument; getVideoListItem parses the JSON at most once per
     * fragment and returns this object afterwards.
     */
    private var vItem: OntvVideoList.VideoList.ItemList.Video? = null
    private var showThumbnailDuration = false //縮圖是否顯示播放時長
    /**
     * Last known playback position, in the units of CusPlayerView.currentPosition; written by
     * videoPause and by every videoTracking tick, and restored with seekTo in onResume, videoStart
     * and when videoTracking rebuilds the player.
     */
    private var pauseAt = 0L
    /**
     * Captured in onPause before the video is paused; onResume restarts playback only when this is
     * true, the user did not pause and the item is visible on the list.
     */
    private var videoIsPlaying = false   //用來判斷背景時間有使用者在Video頁的狀態 (當fragment都造成onPause時用來判斷是否重新播放影片)
    /**
     * Set by the pause button and by tapping the playing video, cleared by videoStart; while set,
     * onResume and setIsVisibleOnList do not restart and videoTracking rebuilds the player without
     * auto-play.
     */
    private var videoIsPausedByUser = false
    /**
     * Makes STATE_ENDED request the next video only once per ending; the play button checks it to
     * reload the stream from the start instead of resuming.
     */
    private var videoIsEnd = false
    /**
     * Path of the current stream as last passed to setVideoPath; while it is blank videoTracking
     * never rebuilds a player.
     */
    private var crtPath = ""
    /**
     * Stays -1 until STATE_READY copies the player's duration; the end check in videoTracking
     * requires it to be positive.
     */
    private var duration = -1L
    /**
     * Private and never reassigned in this class, so videoStart always rebuilds media and shows
     * the loader when no player exists.
     */
    private var autoPlay = true
    /**
     * Private and never reassigned here, so reaching the end in full screen always makes
     * videoTracking leave full screen.
     */
    private var exitFullscreenOnEnd = true
    /**
     * Mirror of the activity's full-screen state; while true, setIsVisibleOnList ignores list
     * visibility changes entirely.
     */
    private var isFullScreen = false
    /**
     * True between onPause and onResume; blocks restarts in setIsVisibleOnList and makes each
     * videoTracking tick pause the video.
     */
    private var fragIsPaused = false
    private var media: Media? = null
    /**
     * Created in initView with videoTracking as its task; started in setViews and onResume,
     * stopped in onPause and onDestroyView.
     */
    private var timerTracking: TimerHandler? = null
    /**
     * Holds the show and hide actions for controllerContainer built in initView; null until then,
     * so showController and hideController check it first.
     */
    private var cvManager: ControllerVisibilityManager? = null
    private var shareType = ShareType.Ontv

    /**
     * True while the user drags the seek bar, so videoTracking neither overwrites the bar's
     * progress nor pauseAt during the drag.
     */
    private var seekBarIsLocked = false
    private var qlManager: QualitySettingManager? = null
    /**
     * Either "auto" or a resolution key from qualityMap such as "720"; reloaded from the saved
     * settings in setViews, onResume and selectVideoByQuality, and parsed as an integer in
     * selectVideoResolution.
     */
    var crtQuality = "auto"
        private set
    /**
     * Filled once by the playlist request and reused afterwards; any crtQuality that is not one of
     * its keys falls back to "auto".
     */
    private val qualityMap = HashMap<String, String>()
    /**
     * Latest downstream track format; its height supplies the "auto" label, e.g. a height of 720
     * gives the second line "720p".
     */
    private var mediaLoadDataFormat: Format? = null

    private var playerShareOnClickListener: PlayerShareOnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ontv_player, container, false)
    }

    /**
     * initView must run before setVideoItem: it builds the controller layout, timer and cvManager
     * and reads isMuted and shareType, all of which the loading and listener code uses.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setVideoItem()
    }

    private fun initView() {
        // Reset so onResume does not treat a freshly created view as playing in the background.
        videoIsPlaying = false
        // Runs first so the controller views it inflates already exist when setViews looks them
        // up.
        setControllerLayout()
        timerTracking = TimerHandler({ videoTracking() }, 100)
        // The view null checks let the manager's delayed show or hide run harmlessly after the
        // view is gone.
        cvManager = ControllerVisibilityManager({
            if (view != null && requireView().findViewById<FrameLayout?>(R.id.controllerContainer) != null) {
                requireView().findViewById<FrameLayout?>(R.id.controllerContainer).visibility =
                    View.VISIBLE
            }
        }, {
            if (view != null && requireView().findViewById<FrameLayout?>(R.id.controllerContainer) != null) {
                requireView().findViewById<FrameLayout?>(R.id.controllerContainer).visibility =
                    View.GONE
            }
        })

        // Defaults to unmuted when there are no arguments or no "isMuted" key.
        val isMuted = arguments != null && requireArguments().getBoolean("isMuted", false)
        this.isMuted = isMuted

        if (arguments != null) {
            val shareTypeToString = requireArguments().getString("shareType", "Ontv")
            shareType = ShareType.valueOf(shareTypeToString)
        }
        showThumbnailDuration =
            arguments != null && requireArguments().getBoolean("showThumbnailDuration", false)
        // Called last because it reads the flags set above.
        setViews()
    }

    /**
     * Every view is looked up and null-checked because the controller layout can be replaced by
     * the "controllerId" argument, so any given control may be absent.
     */
    private fun setViews() {
        showController()
        // The timer starts here, before any player exists; videoTracking copes by showing the
        // thumbnail until crtPath is set.
        timerTracking?.start()

        if (requireView().findViewById<RelativeLayout?>(R.id.playerContainer) != null) {
            //點了player
            requireView().findViewById<RelativeLayout?>(R.id.playerContainer)
                .setOnClickListener { toggleController() }
        }

        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            requireView().findViewById<CusPlayerView?>(R.id.videoView).setPlayerCallback(object :
                PlayerCallback {
                // Only the loading overlay, thumbnail, duration and end handling react to state;
                // the playWhenReady argument is not used.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                        }
                        Player.STATE_BUFFERING -> {
                            if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                                requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                    View.VISIBLE
                            }
                        }
                        // Ready means a player with known length: the overlay and thumbnail are
                        // hidden, duration is recorded for end detection, and the saved quality is
                        // applied to the new player.
                        Player.STATE_READY -> {
                            if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                                requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                    View.GONE
                            }
                            if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
                                requireView().findViewById<ImageView?>(R.id.preloadImage).visibility =
                                    View.GONE
                            }
                            
                            if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                                duration = requireView().findViewById<CusPlayerView?>(R.id.videoView).duration
                            }
                            selectVideoResolution()
                        }
                        // videoPause stores the final position in pauseAt; the videoIsEnd guard
                        // stops a repeated ENDED state from requesting another next video.
                        Player.STATE_ENDED -> {
                            videoPause()
                            if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                                requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                    View.GONE
                            }
                            if (!videoIsEnd) {
                                videoIsEnd = true
                                OntvHelper.notifyRequestNextVideo()
                            }
                        }
                    }
                }

                // The player is released; if that leaves player null, the next videoTracking tick
                // rebuilds the media from crtPath while the item is visible.
                override fun onPlayerError(error: Exception): Boolean {
                    if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                        requireView().findViewById<CusPlayerView?>(R.id.videoView).releasePlayer()
                    }
                    return true
                }
            })
        }

        if (requireView().findViewById<ImageView?>(R.id.backBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.backBtn).setOnClickListener {
                if (activity != null) {
                    requireActivity().onBackPressed()
                }
            }
            // With no arguments at all the button is hidden, while a bundle lacking
            // "showBackButton" shows it because the default is true.
            requireView().findViewById<ImageView?>(R.id.backBtn).visibility =
                if (arguments != null && requireArguments().getBoolean(
                        "showBackButton",
                        true
                    )
                ) View.VISIBLE else View.GONE
        }

        //點preloadImage或playBtn
        val playListener = View.OnClickListener {
            // After the end, playback restarts through setVideoPath, which releases, recreates the
            // media and seeks to 0; otherwise videoStart resumes from the current player or from
            // pauseAt.
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                if (videoIsEnd) {
                    videoIsEnd = false
                    requireView().findViewById<CusPlayerView?>(R.id.videoView).seekTo(0)
                    requireView().findViewById<CusPlayerView?>(R.id.videoView).releasePlayer()
                    setVideoPath(crtPath)
                } else {
                    videoStart()
                }
            }
            showController()
        }
        if (requireView().findViewById<ImageView?>(R.id.playBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.playBtn).setOnClickListener(playListener)
        }
        if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
            requireView().findViewById<ImageView?>(R.id.preloadImage).setOnClickListener(playListener)
        }

        if (requireView().findViewById<ImageView?>(R.id.pauseBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.pauseBtn).setOnClickListener {
                // Marked as a user pause so list visibility and resume events do not restart the
                // video.
                videoIsPausedByUser = true
                videoPause()
                showController()
            }
        }

        if (requireView().findViewById<ImageView?>(R.id.muteBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.muteBtn).setOnClickListener {
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                    // The flag flips only when a player view exists, keeping the icon and the
                    // volume in step.
                    isMuted = !isMuted
                    updateMuteState()
                }
            }
        }

        if (requireView().findViewById<ImageView?>(R.id.shareBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.shareBtn).setOnClickListener {
                // The item is resolved at click time, so it follows any later change of
                // OntvHelper.videoPlaying when no "vItem" argument was given.
                val videoItem = getVideoListItem()
                if (getVideoListItem() != null && activity != null && videoItem != null) {
                    videoItem.let {
                        // Titles are trimmed for sharing, but the listener below receives the raw
                        // title.
                        when (shareType) {
                            ShareType.News -> {
                                App.instance.shareContentNews(
                                    requireContext(),
                                    it.shareLink,
                                    it.title.trim(),
                                )
                            }
                            ShareType.Ontv -> {
                                App.instance.shareOntv(
                                    requireContext(),
                                    App.instance.getOntvShareLink(it.id, it.createtime, it.subSectionId),
                                    it.title.trim(),
                                )
                            }
                        }

                        // 觸發分享的回去處理
                        playerShareOnClickListener?.onClick(it.id, it.title)
                    }
                }
                showController()
            }
        }

        // Delegates to shareBtn, so both buttons run the same share and listener logic;
        // videoTracking shows the left group and hides shareBtn in full screen.
        if (requireView().findViewById<ImageView?>(R.id.leftShareBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.leftShareBtn)
                .setOnClickListener { requireView().findViewById<ImageView?>(R.id.shareBtn).performClick() }
        }

        if (requireView().findViewById<ImageView?>(R.id.fullScreenBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.fullScreenBtn)
                .setOnClickListener {
                    // Needs an activity implementing FullScreenToggleListener, arguments and a
                    // view; getInt returns 0 when "parentContainerId" is missing.
                    if (activity is FullScreenToggleListener && arguments != null && view != null) {
                        val parentContainerId = requireArguments().getInt("parentContainerId")
                        (requireActivity() as FullScreenToggleListener).toggleFullScreen(
                            parentContainerId,
                            requireView(),
                            this
                        )
                        // Read back after toggling because the activity owns the state.
                        isFullScreen = (requireActivity() as FullScreenToggleListener).isFullScreen
                    }
                    showController()
                }
        }

        if (requireView().findViewById<SeekBar?>(R.id.seekBar) != null) {
            requireView().findViewById<SeekBar?>(R.id.seekBar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // A drag shows the loader and locks the bar so timer ticks do not fight the
                    // finger.
                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                            requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                View.VISIBLE
                        }
                        seekBarIsLocked = true
                        showController()
                    }

                    override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromUser: Boolean,
                    ) {
                        // Only user drags seek; programmatic updates from videoTracking also land
                        // here with fromUser false. Progress is a percentage: 25 with a duration
                        // of 200000 seeks to 50000.
                        if (fromUser) {
                            if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                                val newPosition =
                                        (progress / 100.0f * requireView().findViewById<CusPlayerView?>(R.id.videoView).duration).toInt()
                                requireView().findViewById<CusPlayerView?>(R.id.videoView)
                                        .seekTo(newPosition.toLong())
                            }
                            showController()
                        }
                    }

                    // Releasing the drag hides the loader and hands the bar back to videoTracking.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                            requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                View.GONE
                        }
                        seekBarIsLocked = false
                        showController()
                    }
                })
        }


        // The saved resolution is only meaningful for m3u8 streams, so other streams keep "auto".
        if (isSupportQualityChange()) {
            val sh = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
            crtQuality = sh.videoResolution
            updateResolutionText()
        }

        if (requireView().findViewById<ConstraintLayout?>(R.id.resolutionBtn) != null) {
            requireView().findViewById<ConstraintLayout?>(R.id.resolutionBtn).visibility =
                    if (isSupportQualityChange()) View.VISIBLE else View.GONE
        }
    }

    /**
     * A plain substring test anywhere in the path, so ".../index.m3u8?token=x" qualifies as well
     * as a path ending in m3u8.
     */
    private fun isSupportQualityChange(): Boolean {
        return getVideoListItem()?.videoPath != null && getVideoListItem()?.videoPath!!.contains("m3u8")
    }

    /**
     * Runs once after the view is created; does nothing when no item can be resolved.
     */
    private fun setVideoItem() {
        val currentVideoItem = getVideoListItem()
        if (getVideoListItem() != null) {
            if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
                // The thumbnail URL is the configured video XML host followed by the trimmed
                // thumbnail path.
                GlideUtil().loadImageWithSkipCache(
                    requireContext(),
                        IpConfigIns.config?.videoXmlHost + currentVideoItem!!.thumbnail.trim(),
                    requireView().findViewById(R.id.preloadImage),
                    R.drawable.empty,
                    R.drawable.money18_preload_android,
                )
                
            }

            if (requireView().findViewById<TextView?>(R.id.caption) != null) {
                requireView().findViewById<TextView?>(R.id.caption).text =
                    App.instance.getHtmlTextWithTranslate(currentVideoItem!!.title)
            }

            // The item's duration is a string in seconds, scaled to milliseconds for timeFormat;
            // "90" becomes 90000. A blank value leaves the label unchanged.
            if (showThumbnailDuration) {
                if (requireView().findViewById<TextView?>(R.id.thumbnailDurationText) != null) {
                    if (!currentVideoItem!!.duration.isBlank()) {
                        requireView().findViewById<TextView?>(R.id.thumbnailDurationText).text =
                            OntvHelper.timeFormat(currentVideoItem.duration.toLong() * 1000)
                    }
                }
            }

            //選影片
            selectVideoByLang(currentVideoItem)

            //Urchin
            AnalyticsHelper.sendUrchin(
                SiteMapIns.findUrchinByAction(105, "open_content"),
                "[articleId]",
                currentVideoItem?.id,
                "[title]",
                currentVideoItem?.title?.trim(),
            )
            //Firebase
            AnalyticsHelper.sendFirebaseLogEvent(
                requireContext(),
                105,
                "open_content",
                currentVideoItem?.id
            )
        }
    }

    /**
     * The video is paused before release so pauseAt holds the last position; stopping the timer
     * ends further videoTracking ticks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            videoPause()
            requireView().findViewById<CusPlayerView?>(R.id.videoView).releasePlayer()
        }
        timerTracking?.stop()
    }

    override fun onResume() {
        super.onResume()

        // A page that is not the visible one returns early, leaving fragIsPaused true and the
        // timer stopped until it is resumed while visible.
        if (!userVisibleHint) return

        val sh = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
        // Re-read because another page may have changed the saved resolution.
        crtQuality = sh.videoResolution
        fragIsPaused = false

        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            // Restores the position recorded at pause before any restart.
            requireView().findViewById<CusPlayerView?>(R.id.videoView).seekTo(pauseAt)
            //使用者不在該影片頁時背景
            if (videoIsPlaying && !videoIsPausedByUser) {
                if (isVisibleOnList) {
                    videoStart()
                }
            }

            //app語系改變
            if (requireView().findViewById<TextView?>(R.id.caption) != null) {
                val currentVideoItem = getVideoListItem()
                requireView().findViewById<TextView?>(R.id.caption).text =
                    App.instance.getHtmlTextWithTranslate(currentVideoItem!!.title)
            }
        }
        // The timer also restarts when no player view exists, so the tick's own checks handle that
        // case.
        timerTracking?.start()
    }

    override fun onPause() {
        super.onPause()
        fragIsPaused = true

        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            // Captured before videoPause, which changes isPlaying; onResume depends on this value.
            videoIsPlaying =  requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying
            videoPause()
        }
        timerTracking?.stop()

        //if the page is finishing, release the player.
        if (activity == null || requireActivity().isFinishing) {
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
                requireView().findViewById<CusPlayerView?>(R.id.videoView).releasePlayer()
            }
        }
    }

    /**
     * With a live player it just calls start(). Without one it shows the loader and thumbnail,
     * builds media from crtPath with auto-play and seeks to pauseAt; a ParserException leaves the
     * player unbuilt for videoTracking to retry.
     */
    private fun videoStart() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView).player != null) {
                requireView().findViewById<CusPlayerView?>(R.id.videoView).start()
            } else {
                if (autoPlay) {
                    if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                        requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                            View.VISIBLE
                    }
                }
                if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
                    requireView().findViewById<ImageView?>(R.id.preloadImage).visibility =
                        View.VISIBLE
                }

                try {
                    if (autoPlay) {
                        media = getMedia(crtPath)
                        setVideoMedia(media!!, true)
                    }
                    requireView().findViewById<CusPlayerView?>(R.id.videoView).seekTo(pauseAt)
                } catch (e: ParserException) {
                }
            }
            // Both flags are cleared on either path, so any explicit start counts as leaving the
            // user-paused and ended states.
            videoIsPausedByUser = false
            videoIsEnd = false
        }
        updatePlayPauseButtons()
    }

    private fun videoPause() {
        // pauseAt is only updated when the video was actually playing, so repeated calls keep the
        // first recorded position.
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying) {
            requireView().findViewById<CusPlayerView?>(R.id.videoView).pause()
            pauseAt = requireView().findViewById<CusPlayerView?>(R.id.videoView).currentPosition
        }

        // With no player, the loader is hidden and the thumbnail stands in for the video.
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && requireView().findViewById<CusPlayerView?>(R.id.videoView).player == null) {
            if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility = View.GONE
            }

            if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
                requireView().findViewById<ImageView?>(R.id.preloadImage).visibility = View.VISIBLE
            }
        }

        updatePlayPauseButtons()
    }

    /**
     * Replaces the default controller children with the layout resource given by "controllerId";
     * the value -1, also used when the key is missing, keeps the default layout.
     */
    private fun setControllerLayout() {
        if (arguments != null) {
            val arg = requireArguments()
            if (requireView().findViewById<FrameLayout?>(R.id.controllerContainer) != null) {
                val controllerId = arg.getInt("controllerId", -1)
                if (controllerId != -1) {
                    requireView().findViewById<FrameLayout?>(R.id.controllerContainer)
                        .removeAllViews()
                    // Inflating with the container as parent but not attached gives the new layout
                    // the container's layout params before addView.
                    requireView().findViewById<FrameLayout?>(R.id.controllerContainer).addView(
                        LayoutInflater.from(requireActivity()).inflate(
                            controllerId,
                            requireView().findViewById<FrameLayout?>(
                                R.id.controllerContainer
                            ),
                            false
                        )
                    )
                }
            }
        }
    }

    private fun showController() {
        if (cvManager != null) {
            cvManager!!.show()
        }
    }

    /**
     * Hides the controls only while the video plays; a paused or absent video keeps them shown.
     */
    private fun hideController() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying) {
                if (cvManager != null) {
                    cvManager!!.hide()
                }
            } else {
                showController()
            }
        } else {
            showController()
        }
    }

    //點螢幕
    private fun toggleController() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) == null) {
            showController()
            return
        }
        if (view != null && requireView().findViewById<FrameLayout?>(R.id.controllerContainer) != null) {
            // A tap on a playing video counts as a user pause; otherwise it starts playback and
            // tries to hide the controls, which stay visible if the player does not report playing
            // yet.
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying) {
                videoIsPausedByUser = true
                videoPause()
                showController()
            } else {
                videoStart()
                hideController()
            }
        }
    }

    /**
     * Ignored without an activity or in full screen, so list scrolling cannot pause a video that
     * has been moved to the full-screen container.
     */
    override fun setIsVisibleOnList(isVisibleOnList: Boolean) {
        if (activity == null || isFullScreen)
            return
        this.isVisibleOnList = isVisibleOnList
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            // Starts only when visible, not user-paused, not ended and the fragment is not paused;
            // any other combination pauses.
            if (isVisibleOnList && !videoIsPausedByUser && !videoIsEnd && !fragIsPaused) {
                videoStart()
            } else {
                videoPause()
            }
        }
    }

    /**
     * Passes this fragment as the media event listener; failures are printed and playback stays as
     * it was. Mute is re-applied so each new media gets the current volume.
     */
    private fun setVideoMedia(media: Media, shouldAutoPlay: Boolean) {
        try {
            requireView().findViewById<CusPlayerView?>(R.id.videoView)
                .setMedia(media, shouldAutoPlay, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateMuteState()
    }

    /**
     * Volume is either 0 or full, and the icon follows the flag; does nothing without a player
     * view.
     */
    private fun updateMuteState() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) == null) return
        if (isMuted) {
            requireView().findViewById<CusPlayerView?>(R.id.videoView).setVolume(0.0f)
            if (requireView().findViewById<ImageView?>(R.id.muteBtn) != null) {
                requireView().findViewById<ImageView?>(R.id.muteBtn)
                    .setImageResource(R.drawable.player_bt_mute_on)
            }
        } else {
            requireView().findViewById<CusPlayerView?>(R.id.videoView).setVolume(1.0f)
            if (requireView().findViewById<ImageView?>(R.id.muteBtn) != null) {
                requireView().findViewById<ImageView?>(R.id.muteBtn)
                    .setImageResource(R.drawable.player_bt_mute_off)
            }
        }
    }

    /**
     * The two buttons are mutually exclusive, chosen by isPlaying at the moment of the call.
     */
    private fun updatePlayPauseButtons() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) == null) return

        if (requireView().findViewById<ImageView?>(R.id.playBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.playBtn).visibility =
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying) View.GONE else View.VISIBLE
        }

        if (requireView().findViewById<ImageView?>(R.id.pauseBtn) != null) {
            requireView().findViewById<ImageView?>(R.id.pauseBtn).visibility =
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView).isPlaying) View.VISIBLE else View.GONE
        }
    }

    private fun selectVideoByLang(vItem: OntvVideoList.VideoList.ItemList.Video?) {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && vItem != null) { ///onDestroyView之後，不做事。
            if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility = View.VISIBLE
            }
            // Quality streams need the map before a path is set; the request runs only while the
            // map is empty, so later calls reuse it.
            if (isSupportQualityChange()) {
                if (qualityMap.isEmpty()) {
                    // Of the three callbacks, the first and third both go on to
                    // selectVideoByQuality and the middle one copies the received map into
                    // qualityMap.
                    apiManager.getPlaylistVideoMap(vItem.videoPath, {
                        selectVideoByQuality(vItem, true)
                    }, {
                        qualityMap.putAll(it)
                    }, {
                        selectVideoByQuality(vItem, true)
                    })
                } else {
                    selectVideoByQuality(vItem, true)
                }
            } else {
                // Non-playlist streams use the formatted path directly, with no quality menu.
                setVideoPath(App.instance.formatUrl(vItem.videoPath))
            }
        }
    }

    /**
     * Restores the saved quality, falling back to "auto" when it is not a map key, e.g. a saved
     * "1080" with keys "720" and "480"; the fallback is not written back to the settings. A null
     * item or path throws inside the try and is only printed.
     */
    private fun selectVideoByQuality(vItem: OntvVideoList.VideoList.ItemList.Video?, autoStart: Boolean) {
        try {
            val sh = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
            crtQuality = sh.videoResolution

            val vPath: String = vItem?.videoPath!!

            if (qualityMap[crtQuality] == null) {
                crtQuality = "auto"
            }
            updateResolutionText()
            // The playlist path itself is played; a specific resolution is applied later, when
            // STATE_READY calls selectVideoResolution.
            setVideoPath(App.instance.formatUrl(vPath))
            createQualitySettingManager()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "auto" or any non-numeric value fails to parse and leaves -1; "720" passes 720 to the player
     * view.
     */
    private fun selectVideoResolution() {
        var q = -1
        try {
            q = Integer.parseInt(crtQuality)
        } catch (ignored: Exception) {
        }
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            requireView().findViewById<CusPlayerView?>(R.id.videoView)
                .changeVideoResolutionSelection(q)
        }
        updateResolutionText()
    }

    /**
     * Rebuilt after every quality selection with the current map; a choice is saved to the
     * settings and applied to the player immediately.
     */
    private fun createQualitySettingManager() {
        qlManager = QualitySettingManager(
            this,
            requireView().findViewById(R.id.qlList),
            requireView().findViewById(R.id.resolutionBtn),
            qualityMap,
            object : QualitySettingManager.OnItemClickListener {
                override fun onClicked(quality: String) {
                    crtQuality = quality
                    val sh = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
                    sh.videoResolution = quality
                    selectVideoResolution()
                }
            })
        {
            // The arrow background points down while the quality list is visible and up otherwise.
            showController()
            if (requireView().findViewById<View?>(R.id.resolutionBtn_image) != null) {
                val show = requireView().findViewById<RecyclerView?>(R.id.qlList) != null &&
                        requireView().findViewById<RecyclerView?>(R.id.qlList).visibility == View.VISIBLE
                requireView().findViewById<View?>(R.id.resolutionBtn_image)
                    .setBackgroundResource(if (show) R.drawable.bg_spinner_top_arrowdown_white else R.drawable.bg_spinner_top_arrowup_white)
            }
        }
    }

    /**
     * crtPath is stored before the release so videoTracking can rebuild from it; the new media
     * always auto-plays from position 0, not from pauseAt.
     */
    private fun setVideoPath(path: String?) {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null) {
            try {
                crtPath = path!!
                requireView().findViewById<CusPlayerView?>(R.id.videoView).releasePlayer()
                media = getMedia(crtPath)
                setVideoMedia(media!!, true)
                requireView().findViewById<CusPlayerView?>(R.id.videoView).seekTo(0)
            } catch (e: ParserException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the existing Media when its URI equals the parsed path, so rebuilding the same
     * stream keeps the same object; a different path gives a new Media.
     */
    private fun getMedia(path: String?): Media {
        val mediaUri = Uri.parse(path)
        val mediaTemp = Media(mediaUri)
        return if (media != null) {
            if (media!!.mediaUri == mediaTemp.mediaUri) {
                media!!
            } else {
                mediaTemp
            }
        } else {
            mediaTemp
        }
    }

    /**
     * A non-blank "vItem" argument wins and is parsed once; otherwise OntvHelper.videoPlaying is
     * returned on each call and is never cached.
     */
    private fun getVideoListItem(): OntvVideoList.VideoList.ItemList.Video? {
        if (arguments != null) {
            val vStr = requireArguments().getString("vItem", "")
            if (!vStr.isBlank()) {
                if (vItem == null) {
                    vItem = Gson().fromJson(
                        vStr,
                        OntvVideoList.VideoList.ItemList.Video::class.java
                    )
                }
                return vItem
            }
        }
        return OntvHelper.videoPlaying
    }


    private fun showControlPanel() {
        if (requireView().findViewById<ConstraintLayout?>(R.id.controlPanel) != null) {
            requireView().findViewById<ConstraintLayout?>(R.id.controlPanel).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<View?>(R.id.gradient_bar_top) != null) {
            requireView().findViewById<View?>(R.id.gradient_bar_top).visibility = View.VISIBLE
        }
    }

    private fun hideControlPanel() {
        if (requireView().findViewById<ConstraintLayout?>(R.id.controlPanel) != null) {
            requireView().findViewById<ConstraintLayout?>(R.id.controlPanel).visibility =
                View.GONE
        }
        if (requireView().findViewById<View?>(R.id.gradient_bar_top) != null) {
            requireView().findViewById<View?>(R.id.gradient_bar_top).visibility = View.GONE
        }
    }

    private fun showThumbnailWidgets() {
        if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
            requireView().findViewById<ImageView?>(R.id.preloadImage).visibility = View.VISIBLE
        }
        if (requireView().findViewById<ImageView?>(R.id.playIcon) != null) {
            requireView().findViewById<ImageView?>(R.id.playIcon).visibility = View.VISIBLE
        }
        if (requireView().findViewById<TextView?>(R.id.thumbnailDurationText) != null) {
            requireView().findViewById<TextView?>(R.id.thumbnailDurationText).visibility =
                    if (showThumbnailDuration) View.VISIBLE else View.GONE
        }
    }

    private fun hideThumbnailWidgets() {
        if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
            requireView().findViewById<ImageView?>(R.id.preloadImage).visibility = View.GONE
        }
        if (requireView().findViewById<ImageView?>(R.id.playIcon) != null) {
            requireView().findViewById<ImageView?>(R.id.playIcon).visibility = View.GONE
        }
        if (requireView().findViewById<TextView?>(R.id.thumbnailDurationText) != null) {
            requireView().findViewById<TextView?>(R.id.thumbnailDurationText).visibility =
                View.GONE
        }
    }

    /**
     * Runs on every timer tick; all work is skipped while there is no player view.
     */
    private fun videoTracking() {
        if (requireView().findViewById<CusPlayerView?>(R.id.videoView) != null && view != null) {
            // A missing player is rebuilt from crtPath only while the item is visible on the list,
            // auto-playing unless the user paused or the video ended, then the ended flag is
            // cleared.
            if (requireView().findViewById<CusPlayerView?>(R.id.videoView).player == null) {
                if (!crtPath.isBlank() && isVisibleOnList) {
                    try {
                        if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                            requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                                View.VISIBLE
                        }
                        media = getMedia(crtPath)
                        setVideoMedia(media!!, !videoIsPausedByUser && !videoIsEnd)
                        requireView().findViewById<CusPlayerView?>(R.id.videoView).seekTo(pauseAt)
                        videoIsEnd = false
                    } catch (e: ParserException) {
                    }
                } else {
                    if (requireView().findViewById<FrameLayout?>(R.id.nowLoading) != null) {
                        requireView().findViewById<FrameLayout?>(R.id.nowLoading).visibility =
                            View.GONE
                    }
                }
                // The thumbnail is shown on every tick that started without a player, even when it
                // was rebuilt just above.
                if (requireView().findViewById<ImageView?>(R.id.preloadImage) != null) {
                    requireView().findViewById<ImageView?>(R.id.preloadImage).visibility =
                        View.VISIBLE
                }
            }

            //顯示播放時間
            val currentPositionValue =
                requireView().findViewById<CusPlayerView?>(R.id.videoView).currentPosition
            // A position past 100 counts as playback having begun, so the thumbnail gives way to
            // the control panel.
            if (currentPositionValue > 100) {
                hideThumbnailWidgets()
                showControlPanel()
            }
            // This local shadows the field and is read from the activity on each tick; the field
            // is only reset below.
            val isFullScreen = (activity is FullScreenToggleListener
                    && (requireActivity() as FullScreenToggleListener).isFullScreen)
            // The end of the video is taken as the position reaching duration; a duration that is
            // not positive is excluded. Leaving full screen here passes 0 as the container id,
            // unlike the button, which passes the "parentContainerId" argument.
            if (currentPositionValue >= duration && duration > 0L) {
                showThumbnailWidgets()
                hideControlPanel()
                if (exitFullscreenOnEnd && isFullScreen) {
                    (requireActivity() as FullScreenToggleListener).toggleFullScreen(
                        0,
                        requireView(),
                        this
                    )
                    this.isFullScreen = false
                }
            }

            //sync seek bar正在播放
            if (requireView().findViewById<SeekBar?>(R.id.seekBar) != null) {
                // pauseAt follows the position on each tick when not dragging; progress is a
                // percentage, e.g. 30000 of 120000 gives 25.
                if (!seekBarIsLocked && requireView().findViewById<CusPlayerView?>(R.id.videoView)
                        .duration >= 0
                ) {
                    pauseAt = requireView().findViewById<CusPlayerView?>(R.id.videoView).currentPosition
                    val progress = (100f * pauseAt / requireView().findViewById<CusPlayerView?>(R.id.videoView)
                        .duration).toInt()
                    requireView().findViewById<SeekBar?>(R.id.seekBar).progress = progress
                }
            }
            // In full screen the left control group is shown and the regular share button is
            // hidden; otherwise the reverse.
            if (requireView().findViewById<ConstraintLayout?>(R.id.leftControlRoot) != null) {
                requireView().findViewById<ConstraintLayout?>(R.id.leftControlRoot).visibility =
                    if (isFullScreen) View.VISIBLE else View.GONE
            }
            if (requireView().findViewById<ImageView?>(R.id.shareBtn) != null) {
                requireView().findViewById<ImageView?>(R.id.shareBtn).visibility =
                    if (isFullScreen) View.GONE else View.VISIBLE
            }


            //refresh下面的pause play button狀態
            updatePlayPauseButtons()

            if (requireView().findViewById<TextView?>(R.id.currentPositionText) != null) {
                requireView().findViewById<TextView?>(R.id.currentPositionText).text =
                    OntvHelper.timeFormat(requireView().findViewById<CusPlayerView?>(R.id.videoView).currentPosition)
            }

            // The duration label reads 0 until the position is non-zero, then shows the player's
            // duration.
            if (requireView().findViewById<TextView?>(R.id.durationText) != null) {
                if (requireView().findViewById<CusPlayerView?>(R.id.videoView)
                        .duration >= 0
                ) {
                    requireView().findViewById<TextView?>(R.id.durationText).text =
                        OntvHelper.timeFormat(if (requireView().findViewById<CusPlayerView?>(R.id.videoView).currentPosition != 0L) requireView().findViewById<CusPlayerView?>(
                            R.id.videoView
                        ).duration else 0)
                }
            }

            // Full screen always shows the back button; otherwise the "showBackButton" argument
            // decides, defaulting to visible.
            if (arguments != null) {
                if (requireView().findViewById<ImageView?>(R.id.backBtn) != null) {
                    requireView().findViewById<ImageView?>(R.id.backBtn).visibility =
                        if (isFullScreen || requireArguments().getBoolean(
                                "showBackButton",
                                true
                            )
                        ) View.VISIBLE else View.GONE
                }
            }
            // Keeps a paused fragment silent, even if this tick rebuilt or started a player.
            if (fragIsPaused) {
                videoPause()
            }
        }
    }

    /**
     * "auto" matches in any case and shows the current track height when known, e.g. "自動\n720p";
     * any other value is shown with a "p" suffix, e.g. "480p".
     */
    private fun updateResolutionText() {
        if ("auto".equals(crtQuality, ignoreCase = true)) {
            val format = mediaLoadDataFormat
            if (format != null && (format.height) > 0) {
                setResolutionText("自動\n" + format.height + "p")
            } else {
                setResolutionText("自動")
            }
        } else {
            setResolutionText("$crtQuality" + "p")
        }
    }

    /**
     * A two-line label shrinks to 85% of the 15dp size with spacing of -15%; if dpToPx gave 45,
     * that is 38.25 px text and -6.75 px spacing. Single lines use the full size and no extra
     * spacing. The text is passed through App.instance.translate.
     */
    private fun setResolutionText(resolutionText: String) {
        if (requireView().findViewById<TextView?>(R.id.resolutionText) != null) {
            val normalTextSize = App.instance.dpToPx(15F)
            if (resolutionText.contains("\n")) {
                requireView().findViewById<TextView?>(R.id.resolutionText)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.85 * normalTextSize).toFloat())
                requireView().findViewById<TextView?>(R.id.resolutionText)
                    .setLineSpacing((normalTextSize * -0.15).toFloat(), 1.0f)
            } else {
                requireView().findViewById<TextView?>(R.id.resolutionText)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize.toFloat())
                requireView().findViewById<TextView?>(R.id.resolutionText)
                    .setLineSpacing(0.0f, 1.0f)
            }
            requireView().findViewById<TextView?>(R.id.resolutionText)
                .text = App.instance.translate(resolutionText)
        }
    }

    /**
     * The format is always stored for later labels, but the label itself changes only in auto mode
     * with a positive height; a specific quality keeps its fixed label.
     */
    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        adPlaybackId: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData
    ) {
        mediaLoadDataFormat = mediaLoadData.trackFormat
        if ("auto".equals(crtQuality, ignoreCase = true)) {
            val format = mediaLoadDataFormat
            if (format != null && (format.height) > 0) {
                setResolutionText("自動\n" + mediaLoadDataFormat?.height + "p")
            }
        }
    }

    /**
     * Replaces any earlier listener; there is one listener at a time.
     */
    fun setPlayerShareOnClickListener(playerShareOnClickListener: PlayerShareOnClickListener) {
        this.playerShareOnClickListener = playerShareOnClickListener
    }

}
