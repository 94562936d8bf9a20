/*
 * Base for ad controllers that draw into a FrameLayout. destory calls the overridable release,
 * which here empties that layout, and loadAd does nothing until a subclass overrides it.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.widget.FrameLayout
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController

open class AdViewController (protected val context:Context,
                        protected val rootView : FrameLayout,
                        protected val adType: OpxAdController.AdType){
    var advertIndex:Int = -1

    fun destory(){
        release()
    }

    protected open fun release() {
        rootView.removeAllViews()
    }

    open fun loadAd() {

    }
}
