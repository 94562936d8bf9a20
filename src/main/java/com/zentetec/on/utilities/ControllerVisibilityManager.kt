/*
 * Shows a controller at once and schedules hiding it after a configured delay, using a Handler
 * bound to the constructing thread's looper; each show restarts that delay, and hide cancels any
 * pending hide and runs it immediately.
 */
package com.zentetec.on.utilities

import android.os.Handler

import com.zentetec.on.data.config.BasicConfigIns

class ControllerVisibilityManager(rShow:Runnable, rHide:Runnable) {
    private val MS_END:Int
    private var handler:Handler? = null
    private var rShow:Runnable? = null
    private var rHide:Runnable? = null

    init {
        MS_END = BasicConfigIns.config!!.remoteSetting.newsConfig.msVideoControlDuration
        handler = Handler()
        this.rShow = rShow
        this.rHide = rHide
    }

    fun show() {
        if ((handler != null) && (rShow != null) && (rHide != null)) {
            // Removing the pending hide first makes repeated show calls extend the visible period
            // instead of stacking hide callbacks.
            handler!!.removeCallbacks(rHide!!)
            rShow!!.run()
            handler!!.postDelayed(rHide!!, MS_END.toLong())
        }
    }

    fun hide() {
        if ((handler != null) && (rHide != null)) {
            handler!!.removeCallbacks(rHide!!)
            rHide!!.run()
        }
    }
}
