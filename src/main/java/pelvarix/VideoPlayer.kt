/*
 * Declares video controls for an ad controller over VastAd: view setup, wrapper loading, start,
 * stop and release.
 */
package pelvarix

import com.vpon.view.VponVideoView

interface VideoPlayer : AdController2<VastAd?> {
    fun onVideoViewReady(vponVideoView: VponVideoView, orientation: Int)
    fun loadWrapUrl(wrapUrl: String?, callback: AdController2.AdDisplayCallback<*>)
    fun startPlayback()
    fun stopPlayback()
    fun releaseVideo()
}
