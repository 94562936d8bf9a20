/*
 * Decides whether a load should go ahead, allowing one call in every in_separate+1, or every call
 * when in_separate is 0.
 */
package com.zentetec.on.adController.itvc

import com.zentetec.on.data.config.BasicConfigIns
import kotlin.math.max

object ItvcCounter {
    private var cntLoaded = 0
    private val in_separate : Int

    init {
        in_separate = max(0, BasicConfigIns.getConfig()?.remoteSetting?.adConfig?.itvc_in_separate!!)
    }

    fun shouldLoad() : Boolean {
        return if( in_separate == 0 )
            true
        else
        {
            // With in_separate = 2, cntLoaded runs 1, 2, 0, 1, so the calls return true, false,
            // false, true.
            cntLoaded = (cntLoaded+1)%(in_separate+1)
            cntLoaded == 1
        }
    }
}
