/*
 * Plays one video after an interstitial fragment has run. onCreate registers the activity with
 * OntvHelper as a VideoParent, reads videoPath from the intent, and places an ItvcFragment into
 * playerContainer, whose completion is passed to OntvHelper. notifyItvcCompleteToPlayer then
 * clears and hides that container and starts playback unless the player is already playing. When
 * playback ends, the player is stopped and released and the activity finishes; pausing and
 * resuming the activity toggles playWhenReady.
 */
package com.zentetec.on.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.Player
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.customComponent.Media
import com.zentetec.on.customComponent.PlayerCallback
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.ui.fragment.ItvcFragment
import com.zentetec.on.utilities.OntvHelper

class VideoPlayerActivity : AppCompatActivity(), OntvHelper.VideoParent {
    /**
     * May stay null when no config is loaded at construction; initPlayer then reads the config
     * again.
     */
    private val domain: String?

    var videoPath: String = ""

    override fun notifyChannelUpdate() {

    }

    override fun notifyItvcCompleteToPlayer() {
        // Removes the interstitial's views from its container and hides that container.
        this.findViewById<FrameLayout>(R.id.playerContainer).removeAllViews()
        this.findViewById<FrameLayout>(R.id.playerContainer).visibility = View.GONE
        // A player that is already playing is left alone, so a repeated completion does not
        // restart it.
        if (!this.findViewById<CusPlayerView>(R.id.exoplayer2View).isPlaying()) {
            this.initPlayer(this.videoPath)
        }
    }

    override fun requestNextVideo() {

    }

    override fun notifyVideoPlaying() {

    }

    init {
        // The base host is read when the activity is constructed, and again at play time if it was
        // not yet available. The URL is this host followed by videoPath.
        this.domain = IpConfigIns.getConfig()?.videoBaseHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OntvHelper.registerOntvHelper(this)
        this.setContentView(R.layout.activity_video_player)
        this.videoPath = intent.getStringExtra(this.getString(R.string.videoPath)) ?: ""
        this.loadItvcFragment()
    }

    private fun initPlayer(videoPath: String) {
        // A "videoUrl" extra is used as is; otherwise the host (stored domain, then fresh config,
        // then empty) is joined to videoPath, e.g. host "h/" and path "a.mp4" give "h/a.mp4".
        this.findViewById<CusPlayerView>(R.id.exoplayer2View).setMedia(Media(Uri.parse(intent.getStringExtra("videoUrl") ?: (domain ?: IpConfigIns.getConfig()?.videoBaseHost ?: "") + videoPath)), false)
        // Seeking to 0 makes playback always begin at the start.
        this.findViewById<CusPlayerView>(R.id.exoplayer2View).seekTo(0)
        this.findViewById<CusPlayerView>(R.id.exoplayer2View).start()
        this.findViewById<CusPlayerView>(R.id.exoplayer2View).setPlayerCallback(object : PlayerCallback {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only the ended state is handled: the player is stopped and released before the
                // activity closes.
                if (playbackState == Player.STATE_ENDED) {
                    this@VideoPlayerActivity.findViewById<CusPlayerView>(R.id.exoplayer2View).stop()
                    this@VideoPlayerActivity.findViewById<CusPlayerView>(R.id.exoplayer2View).releasePlayer()
                    this@VideoPlayerActivity.finish()
                }
            }

            override fun onPlayerError(error: Exception): Boolean {
                return false
            }

        })
    }

    private fun loadItvcFragment() {
        try {
            val itvcFragment = ItvcFragment()
            itvcFragment.onCompleteItvc = { OntvHelper.notifyItvcCompleteToPlayer() }
            // The fragment takes the place of whatever playerContainer holds.
            this.supportFragmentManager.beginTransaction().replace(R.id.playerContainer, itvcFragment).commit()
        } catch (ex: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // The null check covers pausing before any player exists, such as while the interstitial
        // is still showing.
        if (this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player != null) {
            this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player.setPlayWhenReady(false)
            this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player.playbackState
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player != null) {
            // Playback resumes only when a player has been created.
            this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player.setPlayWhenReady(true)
            this.findViewById<CusPlayerView>(R.id.exoplayer2View)!!.player.playbackState
        }
    }


}
