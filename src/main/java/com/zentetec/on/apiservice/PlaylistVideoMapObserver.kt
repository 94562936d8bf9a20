/*
 * Parses HLS master playlist text into a map from quality label to stream URL and passes that map
 * to a callback. Each onNext fills the caller-supplied videoMap in place, so entries from earlier
 * emissions remain. It calls nextCallback even when parsing stops part way.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PlaylistVideoMapObserver(
    private val completeCallback: () -> Unit,
    private val masterApiManager: MasterApiManager,
    private val playlistPath: String,
    private val videoMap: MutableMap<String, String>,
    private val nextCallback: (MutableMap<String, String>) -> Unit,
    private val errorCallback: (Throwable) -> Unit
) : Observer<String> {

    override fun onComplete() {
        completeCallback()
    }

    override fun onSubscribe(d: Disposable) {
        masterApiManager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        // Segment 0 is the header before the first stream tag, so the loop below starts at 1.
        val playlists = t.split(Regex("#EXT-X-STREAM-INF:"))
        try {
            val array = playlistPath.split("/")
            val last = array[playlistPath.split("/").size - 1]
            if (playlists.size > 1) {
                var i = 1
                val j = playlists.size
                while (i < j) {
                    // Quality is the text after the first 'x' up to the line end, e.g.
                    // 'BANDWIDTH=800000,RESOLUTION=640x360\n' yields '360'.
                    val quality =
                        playlists[i].substring(
                                playlists[i].indexOf("x") + 1 until playlists[i].indexOf(
                                        "\n"
                                    )
                            )
                            .trim()
                    // The name is the rest of the segment after its first line, normally the
                    // stream URI.
                    val name =
                        playlists[i].substring(playlists[i].indexOf("\n") + 1).trim()
                    // Relative stream entries replace the last path segment of the playlist URL
                    videoMap[quality] =
                        if (quality == "auto" || name.startsWith("http://") || name.startsWith("https://")) {
                            name
                        } else {
                            // The name is swapped in for the playlist URL's last segment, e.g.
                            // '.../hls/master.m3u8' with 'low.m3u8' gives '.../hls/low.m3u8'.
                            playlistPath.replace(last, name)
                        }
                    i++
                }
            }
        } catch (e: Exception) {
            // A malformed segment, such as one with no newline, throws here and ends the loop,
            // leaving only the entries added so far.
            e.printStackTrace()
        }
        nextCallback(videoMap)
    }

    override fun onError(e: Throwable) {
        errorCallback(e)
    }
}
