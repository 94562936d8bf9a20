package com.zentetec.on

import android.content.Intent
import android.graphics.Rect
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.zentetec.on.activity.OntvPlayerListActivity
import com.zentetec.on.activity.VideoPlayerActivity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.ui.fragment.OntvPlayerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

class OntvTest : AppTest() {
    /**
     * A missing view or player counts as not playing instead of failing.
     */
    private fun playing(player: CusPlayerView?) =
        player?.player?.let { it.playbackState == Player.STATE_READY && it.isPlaying } == true

    /** The channel's player, which the in-stream ad's player precedes in the same screen. */
    private fun mainPlayer(list: OntvPlayerListActivity) = list.supportFragmentManager.fragments
        .filterIsInstance<OntvPlayerFragment>().firstOrNull()?.view?.findViewById<CusPlayerView>(R.id.videoView)

    /**
     * The address of the current media item; the !! fails the test if nothing is loaded.
     */
    private fun source(player: CusPlayerView) = player.player.currentMediaItem!!.playbackProperties!!.uri

    @Test
    fun ontvListsTheChannelsAndPlaysTheChosenVideo() {
        val section = Ui.section(AppRunner.home(), 105)
        Ui.showsAll(section, "財經新聞", "投資專題", "債券基礎")
        // The newest videos head the list; each channel's row shows its other videos (債券基礎's row, one, with its second slot empty).
        val texts = Ui.texts(section)
        // None of the layout's placeholder texts may be left, as an unfilled slot would still show
        // them.
        assertTrue(texts.toString(), texts.containsAll(listOf("基金入門", "美股前瞻", "商品市況", "債券基礎")) && texts.none { it in listOf("Title", "Date", "00:00") })

        Ui.tapText(section, "債券基礎")
        val list = AppRunner.followTo(section, OntvPlayerListActivity::class.java)
        AppRunner.waitUntil("playback") { playing(mainPlayer(list)) }
        val player = mainPlayer(list)!!
        // 債券基礎 plays its own ipad mp4, o2_ipad.mp4.
        assertEquals("/video/ontv/o2_ipad.mp4", source(player).path)

        // Sharing the video builds its text with the served share suffix.
        list.findViewById<View>(R.id.shareBtn).performClick()
        var shared: Intent? = null
        // The share opens a chooser whose EXTRA_INTENT holds the send intent with the text.
        AppRunner.waitUntil("the share sheet") { shared = shadowOf(list).nextStartedActivity; shared != null }
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("videoId=102o4") && text.endsWith(" - 財經台"))
    }

    /**
     * Builds a one-channel reply with one video per pair, ids made of the channel id, "v" and the
     * index, and the time used as both create and update time; channel("101", a to 1L, b to 2L)
     * gives videos 101v0 and 101v1, both on o1_ipad.mp4.
     */
    private fun channel(id: String, vararg videos: Pair<String, Long>) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videolist><list catid=\"$id\">" +
        videos.mapIndexed { i, (title, time) ->
            "<video><createtime>$time</createtime><updatetime>$time</updatetime><duration>60</duration><displaydate>2024-03-15</displaydate>" +
                "<displaytime>15:00</displaytime><id>${id}v$i</id><title>$title</title><thumbnail>img/ontv/t1.png</thumbnail>" +
                "<smallthumbnail>img/ontv/t1.png</smallthumbnail><url format=\"mp4 for ipad\">video/ontv/o1_ipad.mp4</url></video>"
        }.joinToString("") + "</list><previous></previous><next></next></videolist>"

    /**
     * Two channels of two videos each, fewer than five in all, still fill the section with their
     * videos and names.
     */
    @Test
    fun ontvListsItsChannelsWhenTheyHoldFewerThanFiveVideos() =
        AppRunner.serving("tv/xml/v2/channel_101_1.xml", channel("101", "港股收市分析" to 1710486000L, "外匯走勢" to 1710482400L)) {
            AppRunner.serving("tv/xml/v2/channel_102_1.xml", channel("102", "認股證入門" to 1710484200L, "牛熊證風險" to 1710480600L)) {
                Ui.showsAll(Ui.section(AppRunner.home(), 105), "港股收市分析", "財經新聞", "投資專題")
            }
        }

    @Test
    fun aTapOnTheEmptySecondSlotOfAOneVideoRowOpensNothing() {
        val section = Ui.section(AppRunner.home(), 105)
        Ui.showsAll(section, "債券基礎")
        // 債券基礎's channel row holds that one video: a tap where its second video would be plays nothing
        val row = Ui.rowOf(section, "債券基礎") as ViewGroup
        val slot = row.findViewById<View>(R.id.layout2)
        // Maps the slot's bounds into the row's coordinates so both touches land on the slot's
        // centre.
        val at = Rect(0, 0, slot.width, slot.height).also { row.offsetDescendantRectToMyCoords(slot, it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.exactCenterX(), at.exactCenterY(), 0))
        }
        AppRunner.settle(500)
        // Drains every started activity; none may be the player list.
        assertTrue(generateSequence { shadowOf(section).nextStartedActivity }.none { it.component?.className == OntvPlayerListActivity::class.java.name })
    }

    @Test
    fun videoLinkOpensTheVideoPlayerOnItsUrl() {
        val home = AppRunner.home()
        val url = AppRunner.server.baseUrl() + "video/odn/odn1.mp4"
        App.instance.handleAdUrlRedirect(home, url.replace("http://", "video://"))
        val screen = AppRunner.followTo(home, VideoPlayerActivity::class.java)
        AppRunner.waitUntil("playback") { playing(screen.findViewById(R.id.exoplayer2View)) }
        assertEquals(url, source(screen.findViewById(R.id.exoplayer2View)).toString())
    }

    @After
    fun forgetDecoders() = MediaCodecUtil.clearDecoderInfoCache()

    @Test
    fun pickingAQualityPlaysThatQualitysStream() {
        // An H.264 decoder for the player, as a device has.
        val avc = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(false)
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder("avc.decoder", ShadowMediaCodec.CodecConfig(100000, 100000) { _, _ -> })
        // Cleared after the codec is added so ExoPlayer queries the list again and finds
        // avc.decoder.
        MediaCodecUtil.clearDecoderInfoCache()

        val section = Ui.section(AppRunner.home(), 105)
        Ui.tapText(section, "基金入門")
        val list = AppRunner.followTo(section, OntvPlayerListActivity::class.java)
        AppRunner.waitUntil("playback") { playing(mainPlayer(list)) }
        val player = mainPlayer(list)!!.player as SimpleExoPlayer
        // The automatic choice starts on the 72-pixel stream.
        assertEquals(72, player.videoFormat?.height)

        list.findViewById<View>(R.id.resolutionBtn).performClick()
        assertEquals(listOf("自動", "72p", "36p"), Ui.texts(list.findViewById<View>(R.id.qlList)))
        // Requests counted before the tap, so only those sent after it are searched for the 36p
        // segment.
        val before = AppRunner.server.requests().size
        Ui.tapText(list, "36p")
        AppRunner.waitUntil("the 36p stream") { playing(mainPlayer(list)) && player.videoFormat?.height == 36 }
        // The 36p choice fetches its own stream's first segment, o3_36_0.ts.
        assertTrue(AppRunner.server.requests().drop(before).any { it.contains("/video/ontv/o3_36_0.ts") })
    }
}
