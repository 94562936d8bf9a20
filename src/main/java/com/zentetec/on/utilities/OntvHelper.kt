/*
 * Relays playback events from one static registration point to a single registered VideoParent,
 * and formats millisecond durations as clock text. registerOntvHelper must run before any
 * notification can reach a listener, and a later registration replaces the earlier one. Assigning
 * videoPlaying stores the video and at once tells the parent that a video is playing. Every notify
 * method does nothing while no parent is registered, and notifyChannelUpdate also needs a playing
 * video.
 */
package com.zentetec.on.utilities

import com.google.android.exoplayer2.ParserException
import com.zentetec.on.data.gson.xml.OntvVideoList
import java.util.Locale

// ontv 資訊內部處理 helper
class OntvHelper {

    /**
     * Callbacks the registered listener receives; the companion's notify methods forward to them
     * one-to-one.
     */
    interface VideoParent {
        fun notifyChannelUpdate()
        fun notifyVideoPlaying()
        fun requestNextVideo()
        /**
         * The ParserException a listener throws here is not caught; it propagates out through the
         * companion's notifyItvcCompleteToPlayer.
         */
        @Throws(ParserException::class)
        fun notifyItvcCompleteToPlayer()
    }

    companion object {

        /**
         * Holds the only listener, so when it is null every forwarded event is dropped.
         */
        var videoParent: VideoParent?= null

        /**
         * Writing this field directly stores the video without notifying the parent, unlike the
         * videoPlaying setter.
         */
        var _videoPlaying: OntvVideoList.VideoList.ItemList.Video?= null

        var videoPlaying: OntvVideoList.VideoList.ItemList.Video?
            get() {
                return _videoPlaying
            }
            set(vPlaying) {
                _videoPlaying = vPlaying
                // Runs on every assignment, including null or the same video again.
                notifyVideoPlaying()
            }

        fun registerOntvHelper(p: VideoParent) {
            videoParent = p
        }

        fun notifyChannelUpdate() {
            // A channel update is only forwarded while a video is stored, so updates that arrive
            // before playback starts are dropped.
            if (_videoPlaying != null && videoParent != null) {
                videoParent!!.notifyChannelUpdate()
            }
        }

        fun notifyRequestNextVideo() {
            if (videoParent!= null) {
                videoParent!!.requestNextVideo()
            }
        }

        @Throws(ParserException::class)
        fun notifyItvcCompleteToPlayer() {
            if (videoParent != null) {
                videoParent!!.notifyItvcCompleteToPlayer()
            }
        }

        fun notifyVideoPlaying() {
            if (videoParent != null) {
                videoParent!!.notifyVideoPlaying()
            }
        }

        /**
         * Hours are not wrapped and are omitted when zero; 3,725,000 ms gives h=1, m=62%60=2,
         * s=3725%60=5, so "1:02:05", while 65,000 ms gives "1:05".
         */
        fun timeFormat(mSec: Long): String {
            val s = (mSec/1000)%60
            val m = (mSec/(1000*60))%60
            val h = (mSec/(1000*60*60))
            return if (h > 0)
                String.format(Locale.US,"%01d:%02d:%02d",h, m, s)
            else
                String.format(Locale.US, "%01d:%02d", m, s)
        }

    }

}
