/*
 * Shows a full-screen ad that pairs a native video player with an HTML web view, both built from
 * strings passed in the launching intent. onCreate calls init, which works out pixel heights,
 * splits the content into video XML (parsed into a TranspageVideoObj) and companion HTML, and
 * reads layout hints from the target string. configLayout then builds the views in code and calls
 * setVideoButtons, setVideoView and setWebView in that order. Playback state lives in
 * videoStarted, videoCompleted and isPlayingBeforeOnPause, which the lifecycle callbacks read.
 * While the video plays, a background task polls the position once a second and calls the start,
 * three-second, quartile and midpoint tracking URLs, and the player's ended state calls the
 * completion URL.
 */
package com.zentetec.on.adControllerWithKotlin.transpage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zentetec.on.R
import com.zentetec.on.activity.VideoPlayerActivity
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView
import com.zentetec.on.utilities.WebViewHelper
import com.zentetec.on.amazon.storage.PrefManager_commit
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.customComponent.Media
import com.zentetec.on.customComponent.PlayerCallback
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.ConnectivityInfo
import com.zentetec.on.utilities.GlideUtil

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

import kotlin.math.max
import kotlin.math.min

import org.json.JSONObject

class VideoTranspageActivity : BaseTranspageActivity() {

    companion object {
        /**
         * Intent extra key for the URL that a tap on the video frame hands to handleAdUrlRedirect.
         * init reads it.
         */
        val VIDEO_CLICK_LINK = "video-click-link"
    }

    /**
     * All three heights are in pixels. webViewHeight is always the ad height minus the video
     * height, clamped at 0.
     */
    private var adContentHeight = 0
    private var videoHeight = 0
    private var webViewHeight = 0

    private lateinit var videoFrame: FrameLayout
    private lateinit var scrollView: ScrollView
    private lateinit var videoView: CusPlayerView
    private lateinit var webViewContainer: LinearLayout
    private var webView: CusAdWebView? = null
    private lateinit var offBtn: ImageView
    private lateinit var reloadBtn: ImageView
    private lateinit var soundBtn: ImageView
    private lateinit var muteBtn: ImageView
    private lateinit var previewImage: ImageView
    private var videoClickLink = ""
    /**
     * Only one poller exists at a time, because startVideo cancels the previous one before it
     * creates a new one.
     */
    private var videoProgressTask : AsyncTask<Void, Void, Void>? = null
    /**
     * The same array object is handed to each poller, so its writes land here. A replay swaps in a
     * fresh array.
     */
    private var trackedFlags = BooleanArray(5)

    /**
     * Stays null until parseVideoContent finds a "video" element.
     */
    private var videoObj: TranspageVideoObj? = null
    /**
     * The content segment that was not taken as the video XML. When it is blank, setWebView loads
     * a default page instead.
     */
    private var imageHtml: String? = null
    /**
     * Colon-separated layout hints. Only a value with exactly four fields is used: fields 1 and 2
     * set the ad and video heights, and field 3 chooses the close-button side.
     */
    private var targetString: String? = null
    /**
     * True when the video XML came first in the content. configLayout then adds the video frame
     * above the web view instead of below it.
     */
    private var videoOnTop = false
    /**
     * Delay in milliseconds before the close button appears, taken from the remote ad config.
     */
    private var closeBtnAppearDelay = 0
    /**
     * The user's sound choice. It is applied again on every ready state, so it survives a reload
     * of the media.
     */
    private var playSound = false
    /**
     * onResume restarts playback only when this is true. It is cleared when the video ends.
     */
    private var isPlayingBeforeOnPause = false
    private var videoStarted = false
    private var videoCompleted = false
    private var closeOnRight = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transpage_video)
        // transpageOpened is cleared in both finish and onDestroy, so it is reset whether the
        // screen is closed by code or destroyed by the system.
        OpxTranspageController.transpageWillBack = true

        init()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()

        // Example: a video paused mid-play by onPause restarts here. A video that has ended, or
        // that never autoplayed, stays paused.
        if (isPlayingBeforeOnPause) {
            // only resume when video playing and not finished yet
            if (videoStarted && !videoCompleted)
                videoView.start()
        } else {
            videoView.pause()
        }
    }

    override fun onPause() {
        super.onPause()
        // Always pauses. The decision whether to restart belongs to onResume.
        videoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        OpxTranspageController.transpageOpened = false

        // Releases the player, tears down the web view, then cancels the progress poller.
        clearVideoView()
        clearWebView()
        clearVideoProgressTask()
    }

    override fun finish() {
        super.finish()
        OpxTranspageController.transpageOpened = false
    }

    private fun init() {
        // Design height of the whole ad for a 320-wide layout, used when the target string gives
        // no height.
        val emptyHeight = 504       // video ad height
        // The ad is at least as tall as the activity, so the area below the video fills the
        // screen.
        adContentHeight = max(App.instance.calcPx(320.0, emptyHeight.toDouble()), activityHeight)
        videoHeight = App.instance.calcPx(320.0, 180.0)
        // Example: with an ad height of 1512 px and a video height of 540 px, the web view gets
        // 972 px.
        webViewHeight = max(0, adContentHeight - videoHeight)

        // The !! throws when the remote config has no ad config.
        closeBtnAppearDelay = BasicConfigIns.getConfig()?.remoteSetting?.adConfig!!.tpCloseBtnDuration

        var content = ""
        targetString = ""
        intent.extras?.apply {
            // The !! calls throw when the content or click-link extra is missing. The target
            // string may be null.
            content = getString(CONTENT_STRING)!!
            targetString = getString(TARGET_STRING)
            videoClickLink = getString(VIDEO_CLICK_LINK)!!
        }

        // Blank content skips parsing, which leaves videoObj null and imageHtml unset.
        if (content.isNotBlank()) {
            parseVideoContent(content)
        }

        targetString?.also {
            if (it.isNotEmpty()) {
                // Example: "x:568:180:l" splits into four fields. The ad height becomes
                // calcPx(320, 568), the video height becomes calcPx(320, 180), and the close
                // button moves to the left. Field 0 is ignored, and a non-numeric height throws
                // NumberFormatException.
                with(it.split(':')) {
                    if (size == 4) {
                        adContentHeight = max(0, App.instance.calcPx(320.0, get(1).toDouble()))
                        videoHeight = max(0, App.instance.calcPx(320.0, get(2).toDouble()))
                        webViewHeight = max(0, adContentHeight - videoHeight)
                        closeOnRight = !get(3).equals("l", true)
                    }
                }
            }
        }

        // Runs after parsing, because the heights, videoOnTop and videoObj all feed the layout.
        configLayout()
    }

    private fun configLayout() {
        // setOnClickListener marks the view clickable even when the listener is null, so taps on
        // contentFrame are consumed and do nothing.
        findViewById<LinearLayout>(R.id.contentFrame).setOnClickListener(null)
        videoFrame = FrameLayout(this)
        videoView = CusPlayerView(this)
        videoView.setVolume(0f)
        scrollView = ScrollView(this)
        webViewContainer = LinearLayout(this)
        // The web view is created with the application context rather than the activity.
        webView = CusAdWebView(applicationContext)
        webView?.setHardwareAcceleration(BasicConfigIns.getConfig()?.remoteSetting?.adConfig!!.tpHardwareAcc)

        videoFrame.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight)
        // The scroll area takes the smaller of the screen space and the ad space left below the
        // video. Example: screen 1920, video 540, ad 1512 gives min(1380, 972) = 972.
        val maxScrollHeight = min(screenHeight - videoHeight, adContentHeight - videoHeight)
        scrollView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, max(0, maxScrollHeight))
        webViewContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        webView?.apply {
            // The web view can be taller than the scroll area, up to calcPx(320, 1000) or the
            // activity height minus the video, so it scrolls inside the ScrollView.
            val maxHeight = min(App.instance.calcPx(320.0, 1000.0), activityHeight - videoHeight)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight)
        }

        videoFrame.setBackgroundColor(Color.TRANSPARENT)
        webView?.setBackgroundColor(Color.BLACK)

        // config videoView
        val videoContainer = RelativeLayout(this)
        // Wraps the player at the video height and centres it inside videoFrame.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight)
        params.gravity = Gravity.CENTER
        videoContainer.layoutParams = params

        val videoParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL)
        videoView.layoutParams = videoParams
        videoContainer.addView(videoView)
        videoFrame.addView(videoContainer)

        // Nesting is webView inside webViewContainer inside scrollView.
        webViewContainer.addView(webView)
        scrollView.addView(webViewContainer)

        // contentFrame is a LinearLayout, so the order of addView calls decides whether the video
        // sits above or below the HTML.
        if (videoOnTop){
            findViewById<LinearLayout>(R.id.contentFrame).addView(videoFrame)
            findViewById<LinearLayout>(R.id.contentFrame).addView(scrollView)
        } else {
            findViewById<LinearLayout>(R.id.contentFrame).addView(scrollView)
            findViewById<LinearLayout>(R.id.contentFrame).addView(videoFrame)
        }

        // setVideoButtons must run first, because setVideoView sets the visibility of reloadBtn
        // and previewImage and its callback uses soundBtn and muteBtn, all of which are lateinit.
        setVideoButtons()
        setVideoView()
        setWebView()
    }

    private fun setVideoButtons() {
        offBtn = ImageView(this)
        reloadBtn = ImageView(this)
        soundBtn = ImageView(this)
        muteBtn = ImageView(this)
        previewImage = ImageView(this)

        // The button sizes are computed against a 720 base, while the margins and heights
        // elsewhere use 320.
        offBtn.layoutParams = FrameLayout.LayoutParams(App.instance.calcPx(720.0, 58.0), App.instance.calcPx(720.0, 58.0))
        reloadBtn.layoutParams = FrameLayout.LayoutParams(App.instance.calcPx(720.0, 99.0), App.instance.calcPx(720.0, 99.0))
        soundBtn.layoutParams = FrameLayout.LayoutParams(App.instance.calcPx(720.0, 58.0), App.instance.calcPx(720.0, 58.0))
        muteBtn.layoutParams = FrameLayout.LayoutParams(App.instance.calcPx(720.0, 58.0), App.instance.calcPx(720.0, 58.0))
        previewImage.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight)

        // closeOnRight comes from field 3 of the target string and defaults to the right side.
        if (closeOnRight) {
            (offBtn.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP or Gravity.RIGHT
        } else {
            (offBtn.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP or Gravity.LEFT
        }
        (offBtn.layoutParams as FrameLayout.LayoutParams).apply {
            this.topMargin = App.instance.calcPx(320.0, 4.0)
            this.bottomMargin = App.instance.calcPx(320.0, 4.0)
            this.leftMargin = App.instance.calcPx(320.0, 4.0)
            this.rightMargin = App.instance.calcPx(320.0, 4.0)
        }
        (reloadBtn.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (soundBtn.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.RIGHT
        (muteBtn.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.RIGHT

        // The close button stays hidden until the delay passes. The mute icon shows first because
        // the player was set to volume 0 in configLayout.
        offBtn.visibility = View.GONE
        soundBtn.visibility = View.GONE
        muteBtn.visibility = View.VISIBLE
        // The check skips the update if the screen is closing by the time the delay ends.
        Handler().postDelayed({
            if (!isFinishing) {
                offBtn.visibility = View.VISIBLE
            }
        }, closeBtnAppearDelay.toLong())

        offBtn.setImageResource(R.drawable.ad_off)
        reloadBtn.setImageResource(R.drawable.video_ad_play)
        soundBtn.setImageResource(R.drawable.ad_sound)
        muteBtn.setImageResource(R.drawable.ad_mute)

        // Shows the thumbnail behind the replay button. R.drawable.empty is used for both the
        // placeholder and the error image.
        videoObj?.apply {
            this.thumbnail?.also {
                GlideUtil().loadImageWithPlaceHolderAndError(previewImage.context, it, previewImage, R.drawable.empty, R.drawable.empty)
            }
        }

        // The close button goes into topLayer rather than videoFrame, so it is not tied to the
        // video frame.
        findViewById<FrameLayout>(R.id.topLayer).addView(offBtn)
        // A FrameLayout draws later children on top, so the buttons sit over the preview and the
        // preview sits over the player.
        videoFrame.addView(previewImage)
        videoFrame.addView(reloadBtn)
        videoFrame.addView(soundBtn)
        videoFrame.addView(muteBtn)

        offBtn.setOnClickListener {
            if (!isFinishing) {
                finish()
            }

        }
        // Replay resets all playback state and gives the poller a new flags array, so every
        // tracking URL fires again. It then sets the media again and seeks to 0.
        reloadBtn.setOnClickListener {
            if (!isFinishing) {
                videoStarted = true
                videoCompleted = false
                isPlayingBeforeOnPause = true
                trackedFlags = BooleanArray(5)

                reloadBtn.visibility = View.GONE
                previewImage.visibility = View.GONE
                videoView.setMedia(Media(Uri.parse(App.instance.formatUrl(videoObj!!.videoSrc))), true)
                videoView.seekTo(0)
                videoView.start()
            }
        }
        // muteBtn is visible while the video is silent. Tapping it turns the sound on and swaps in
        // soundBtn.
        muteBtn.setOnClickListener {
            if (!isFinishing) {
                playSound = true

                soundBtn.visibility = View.VISIBLE
                muteBtn.visibility = View.GONE
                videoView.setVolume(1f)
            }
        }
        // Reverse of the mute button: mutes the video and shows muteBtn again.
        soundBtn.setOnClickListener {
            if (!isFinishing) {
                playSound = false

                muteBtn.visibility = View.VISIBLE
                soundBtn.visibility = View.GONE
                videoView.setVolume(0f)
            }
        }
        // Tapping the preview image behaves exactly like the replay button.
        previewImage.setOnClickListener {
            reloadBtn.performClick()
        }
    }

    private fun setVideoView() {
        // The !! throws when parsing produced no video object.
        videoView.setMedia(Media(Uri.parse(App.instance.formatUrl(videoObj!!.videoSrc))), true)
        videoView.setPlayerCallback(object : PlayerCallback {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState) {
                    Player.STATE_READY -> {
                        // Reapplies the volume and icon on each ready state, so a media reload
                        // does not lose the user's choice.
                        if (playSound) {
                            soundBtn.visibility = View.VISIBLE
                            muteBtn.visibility = View.GONE
                            videoView.setVolume(1f)
                        } else {
                            soundBtn.visibility = View.GONE
                            muteBtn.visibility = View.VISIBLE
                            videoView.setVolume(0f)
                        }
                        // STATE_READY can arrive again after buffering or seeking. Each time,
                        // startVideo replaces the poller, which shares the same flags so no event
                        // repeats.
                        startVideo(videoView, videoView.duration)
                    }
                    // On end, the poller stops and the replay overlay returns. Completion is
                    // reported here because the poller's loop stops once the position reaches the
                    // duration.
                    Player.STATE_ENDED -> {
                        clearVideoProgressTask()
                        previewImage.visibility = View.VISIBLE
                        reloadBtn.visibility = View.VISIBLE
                        videoProgressTrack(videoObj!!.videoComplete)
                        isPlayingBeforeOnPause = false
                        videoCompleted = true
                    }
                }
            }

            override fun onPlayerError(error: Exception): Boolean {
                return false
            }
        })

        // A tap on the video logs the click and closes the screen only when handleAdUrlRedirect
        // returns true. Otherwise the screen stays open.
        videoFrame.setOnClickListener {
            if(App.instance.handleAdUrlRedirect(this@VideoTranspageActivity, videoClickLink)) {
                videoClickLog()
                finish()
            }
        }

        // configLayout calls this method once from onCreate. At that point videoCompleted and
        // videoStarted still hold their initial false, so the else branch decides autoplay.
        if (videoCompleted) {
            if (videoCompleted or !videoStarted) {
                reloadBtn.visibility = View.VISIBLE
                previewImage.visibility = View.VISIBLE
            } else {
                reloadBtn.visibility = View.GONE
                previewImage.visibility = View.GONE
            }
            videoView.pause()
            isPlayingBeforeOnPause = false
        } else {
            var autoPlay = false
            if (!videoStarted) {
                // autoPlayXml was already rewritten to "yes" or "no" by parseVideoContent, using
                // the same preference.
                val xmlAutoPlay = "yes".equals(videoObj?.autoPlayXml, true)
                val autoPlayType = PrefManager_commit.getString("advertAutoPlayClickBox", "open")
                val networkStatus = ConnectivityInfo.getNetworkStatus()

                // "open" autoplays when the network status is not 0, and "wifi" autoplays only
                // when the status is 1. Any other preference value never autoplays.
                when  {
                    autoPlayType.equals("open", ignoreCase = true) -> {
                        when  {
                            networkStatus != 0 -> {
                                autoPlay = xmlAutoPlay
                            }
                        }
                    }
                    "wifi".equals(autoPlayType, ignoreCase = true) -> {
                        when  {
                            networkStatus == 1 -> {
                                autoPlay = xmlAutoPlay
                            }
                        }
                    }
                }
            }

            // Either playback starts and the overlay hides, or the player stays paused behind the
            // preview and replay button.
            if (videoStarted or autoPlay) {
                videoView.start()

                videoStarted = true
                isPlayingBeforeOnPause = true
                reloadBtn.visibility = View.GONE
                previewImage.visibility = View.GONE
            } else {
                reloadBtn.visibility = View.VISIBLE
                previewImage.visibility = View.VISIBLE

                videoView.pause()
            }
        }
    }

    private fun setWebView() {
        webView?.apply {
            // Together with the touch listener below, this stops the page from scrolling by
            // itself.
            setScrollEnable(false)

            // Injects the player script again on every progress step, so pages that finish loading
            // later still get the hooks.
            webChromeClient = object : WebViewHelper.CusWebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    loadLocalPlayerJs(view)
                }
            }

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Hides the page while it loads. onPageFinished shows it again.
                    webView?.alpha = 0f
                    loadLocalPlayerJs(view!!)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    webView?.alpha = 1f
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // The injected player script's links hand the video to the video player.
                    val result = if (url!!.startsWith("callplayer://")) {
                        // Everything after the scheme is passed to VideoPlayerActivity as the
                        // videoUrl extra.
                        startActivity(Intent(this@VideoTranspageActivity, VideoPlayerActivity::class.java)
                            .putExtra("videoUrl", url.removePrefix("callplayer://")))
                        true
                    } else App.instance.handleAdUrlRedirect(this@VideoTranspageActivity, url)
                    // Returning true stops the web view from loading the URL. When the link was
                    // handled, the screen closes 100 ms later.
                    if (result) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                finish()
                            },
                            100
                        )
                    }

                    return result
                }
            }

            // Returns true only for move events, which swallows drags. Taps still reach the page.
            setOnTouchListener { _, event -> event != null && event.action == MotionEvent.ACTION_MOVE }
            isFocusableInTouchMode = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            settings.apply {
                allowFileAccess = true
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = false
                displayZoomControls = false
                textZoom = 100
            }
        }

        // A blank companion HTML loads a fixed default ad page.
        if (imageHtml.isNullOrBlank()) {
            // load the default ad page
            webView?.loadUrl("https://ads-cdn.example/ipad/ads/iphone/ball/release/other/defaultad.html")
        } else {
            // The HTML is wrapped by WebViewHelper and then given width and height values from the
            // target string.
            var loadDataHtml = WebViewHelper.wrapHtmlContent(imageHtml!!)
            loadDataHtml = WebViewHelper.replaceWidthHeight(loadDataHtml, targetString)
            CLog.d("new_ad_test", "imageHtml > $loadDataHtml")

            // Loaded as inline data with no base URL.
            webView?.loadDataWithBaseURL(null, loadDataHtml, "text/html", "utf-8", null)
            webView?.setInitialWebContentWidth(320)
        }
    }

    /**
     * Gson fills each field from the JSON key named in its SerializedName. Apart from src,
     * thumbnail and autoplay, the fields hold tracking URLs.
     */
    data class TranspageVideoObj (
        @field:SerializedName("src")
        var videoSrc: String,
        @field:SerializedName("start")
        var start: String,
        @field:SerializedName("threesecond")
        var threeSecond: String,
        @field:SerializedName("firstquartile")
        var videoFirstQuartile: String,
        @field:SerializedName("midpoint")
        var videoMidPoint: String,
        @field:SerializedName("thirdquartile")
        var videoThirdQuartile: String,
        @field:SerializedName("complete")
        var videoComplete: String,
        @field:SerializedName("thumbnail")
        var thumbnail: String,

        @field:SerializedName("autoplay")
        var autoPlayXml: String,
        @field:SerializedName("clicktracker")
        var clickTracker: String
    ) : Serializable

    /**
     * Splits the content on a marker and rewrites any segment with a full video element so it
     * parses cleanly. It then decides which segment is the video XML and which is the HTML.
     */
    private fun parseVideoContent(videoContent :String) {
        val splitter = "videointerstitialseparator"

        var requiredStrings = ArrayList(videoContent.split(splitter))
        for (i in requiredStrings.indices) {

            // Only a segment that has both the opening and the closing video tag is rewritten.
            if (requiredStrings[i].contains("<video>")) {
                if (requiredStrings[i].contains("</video>")) {
                    for (j in arrayOf(
                        "src",
                        "start",
                        "threesecond",
                        "firstquartile",
                        "midpoint",
                        "thirdquartile",
                        "complete",
                        "thumbnail",
                        "clicktracker",
                        "autoplay"
                    )) {
                        // Example: "<src>a?x=1&y=2</src>" becomes
                        // "<src><![CDATA[a?x=1&y=2]]></src>", so characters like & survive the XML
                        // parse as text.
                        requiredStrings[i] = requiredStrings[i].replace("<$j>", "<$j><![CDATA[")
                        requiredStrings[i] = requiredStrings[i].replace("</$j>", "]]></$j>")
                    }
                    // Replaces "timestamp" in any case inside square or curly brackets, mixed
                    // pairs such as "[timestamp}" included, with the local timestamp.
                    requiredStrings[i] = requiredStrings[i].replace("(\\[|\\{)((?i)(timestamp))(\\]|\\})".toRegex(), App.instance.getLocalTimestamp())
                }
            }
        }

        // Segment 0 is tried first. trim with it <= ' ' strips spaces and control characters from
        // both ends.
        var videoInfo : JSONObject? =
            XmlToJson.Builder(requiredStrings[0].trim {it <= ' '}).build().toJson()
        if (videoInfo == null || !videoInfo.has("video")) {
            // Reached when segment 0 has no video element. Segment 1 becomes the video and segment
            // 0 the HTML, which requires the content to contain the split marker.
            videoInfo = XmlToJson.Builder(requiredStrings[1].trim {it <= ' '}).build().toJson()
            imageHtml = requiredStrings[0].trim {it <= ' '}
            videoOnTop = false
        } else {
            imageHtml = requiredStrings[1].trim {it <= ' '}
            videoOnTop = true
        }

        if (videoInfo != null) {
            videoObj = Gson().fromJson(videoInfo.getJSONObject("video").toString(),
                TranspageVideoObj::class.java)

            val autoPlayType = PrefManager_commit.getString("advertAutoPlayClickBox", "open")
            val networkStatus = ConnectivityInfo.getNetworkStatus()
            // && binds tighter than ||. So "open" gives "yes" on any network, "wifi" gives "yes"
            // only with status 1, and anything else gives "no".
            val autoPlay = autoPlayType.equals("open", ignoreCase = true)
                    || autoPlayType.equals("wifi", ignoreCase = true) && networkStatus == 1

            videoObj?.autoPlayXml = if (autoPlay) "yes" else "no"
        }
    }

    /**
     * Synchronized on the activity instance. It is called from both onProgressChanged and
     * onPageStarted.
     */
    @Synchronized
    private fun loadLocalPlayerJs(webView: WebView) {
        val sb = StringBuilder("javascript:window.onscroll = function() {scrollTo(0,0);};")
        sb.append("window.addEventListener('play', function(e){")
            .append("if($(e.target).is('video')){")
            .append("  var targetElement = e.target; targetElement.pause();targetElement.currentTime=0;targetElement.load();")
            .append("for(var i=0;i<targetElement.getElementsByTagName('source').length;i++){")
            .append("if(targetElement.getElementsByTagName('source')[i].type=='video/mp4'){")
            .append("var orgstr =''+targetElement.getElementsByTagName('source')[i].src; ")
            .append("if(targetElement.getElementsByTagName('source')[i].src.indexOf('http://')!=-1")
            .append("&&targetElement.getElementsByTagName('source')[i].src.indexOf('https://')!=-1")
            .append("&&targetElement.getElementsByTagName('source')[i].src.indexOf('www.')!=-1){")
            .append("var href = window.location.href.split('/');")
            .append("orgstr = href[0]+'//'+href[2]+'/'+orgstr")
            .append("}")
            .append("window.location = 'callplayer://'+orgstr;")
            .append("}")
            .append("}")
            .append("}")
            .append("}, true);")

        webView.loadUrl(sb.toString())
    }

    /**
     * duration is read once, when the player reports ready. The poller compares positions against
     * it.
     */
    private fun startVideo(video: CusPlayerView, duration : Long) {
        clearVideoProgressTask()
        videoProgressTask = object : AsyncTask<Void, Void, Void>() {

            // Flags by index: 0 first quartile, 1 midpoint, 2 third quartile, 3 start, 4 three
            // seconds. They are shared across tasks and reset only by a replay, so a resume does
            // not report them again.
            var tracked: BooleanArray = trackedFlags

            override fun doInBackground(vararg params: Void) : Void? {
                tracked = trackVideoProgress(video, tracked, duration)
                return null
            }
        }

        // Runs on AsyncTask's default executor.
        videoProgressTask!!.execute()
    }

    private fun trackVideoProgress(
        videoview: CusPlayerView,
        tracked: BooleanArray,
        duration: Long
    ): BooleanArray {
        try {
            // The loop ends when the position reaches the duration, the screen is finishing, the
            // task is cancelled or the sleep is interrupted.
            while (videoview.currentPosition < duration && !isFinishing) {
                if (videoProgressTask!!.isCancelled) {
                    return tracked
                }
                try {
                    // A zero duration skips all tracking but still sleeps between checks.
                    if (duration > 0) {
                        val videoProgressPortion = videoview.currentPosition.toDouble() / duration.toDouble()
                        // Only the first matching branch runs per tick. Example: a jump from 0.2
                        // to 0.8 reports the first quartile on this tick, the midpoint on the next
                        // and the third quartile after that, one second apart.
                        when {
                            !tracked[0] && videoProgressPortion > 0.25 -> {
                                tracked[0] = true
                                videoProgressTrack(videoObj!!.videoFirstQuartile)
                            }
                            !tracked[1] && videoProgressPortion > 0.5 -> {
                                tracked[1] = true
                                videoProgressTrack(videoObj!!.videoMidPoint)
                            }
                            !tracked[2] && videoProgressPortion > 0.75 -> {
                                tracked[2] = true
                                videoProgressTrack(videoObj!!.videoThirdQuartile)
                            }
                        }
                        // Start fires on the first tick that sees a position past 0.
                        if (!tracked[3] && videoview.currentPosition > 0) {
                            tracked[3] = true
                            videoProgressTrack(videoObj!!.start)
                        }
                        // Positions are in milliseconds, so this fires once playback passes three
                        // seconds.
                        if (!tracked[4] && videoview.currentPosition > 3000) {
                            tracked[4] = true
                            videoProgressTrack(videoObj!!.threeSecond)
                        }
                    }
                    // cancel(true) interrupts this sleep; the exception is caught and the task
                    // returns.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    return tracked
                }
            }
        } catch (e: Exception) {
            // Any other exception ends polling, and the flags collected so far are returned.
            e.printStackTrace()
        }
        return tracked
    }

    /**
     * Fires one request on a new thread and does not wait. Only an HTTP 200 is logged, and the
     * body is not read. A blank or malformed URL throws MalformedURLException, which the
     * IOException handler catches.
     */
    private fun videoProgressTrack(url: String) {
        Thread{
            var connection : HttpURLConnection? = null
            try {
                val trimmedUrl = url.trim { it <= ' '}
                val webAddress = URL(trimmedUrl)
                connection = webAddress.openConnection() as HttpURLConnection

                val responseCode = connection.responseCode
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    CLog.d("videoAd", "HttpURLConnection.HTTP_OK: $trimmedUrl")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            // Disconnects after either outcome that the handlers above cover.
            connection?.disconnect()
        }.start()
    }


    private fun videoClickLog() {
        // A blank or missing click tracker logs nothing.
        val clickTracker = videoObj?.clickTracker
        if (!clickTracker.isNullOrBlank()) {
            AdLogHelper.instance.log(clickTracker)
        }
    }

    private fun clearVideoProgressTask() {
        // Does nothing when no task is running.
        videoProgressTask?.cancel(true)
        videoProgressTask = null
    }

    private fun clearVideoView() {
        videoView.releasePlayer()
    }

    private fun clearWebView() {
        // On versions below N, the web view is detached from webViewContainer, stripped of
        // JavaScript and its chrome client, blanked, destroyed and nulled. From N on, it is left
        // as it is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // nothing to clean up from Nougat on
        } else {
            try {
                if (webView != null) {
                    (webView!!.parent as ViewGroup).removeAllViews()
                    webView?.settings?.javaScriptEnabled = false
                    webView?.loadUrl("about:blank")
                    webView?.webChromeClient = null
                    webView?.destroy()
                    webView = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
