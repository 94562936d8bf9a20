package com.zentetec.on.adController.banner

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * The top or bottom banner in a page's banner container; a flip ad page empties it while it shows.
 */
class BannerController(val context: Context, val container: FrameLayout, val isTop: Boolean) {

    // blanks the banner's web views, which stay for the next banner
    fun cleanWebViewWithoutDestroy() {
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? WebView)?.loadUrl("about:blank")
        }
    }

    fun release() {
        container.removeAllViews()
    }
}
