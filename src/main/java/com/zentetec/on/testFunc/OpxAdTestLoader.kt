/*
 * Subclass of OpxAdController that, on onAdDataComplete, records the ad's target, picks an engine
 * from it, and keeps the HTML for house ads or calls loadBackfill otherwise.
 */
package com.zentetec.on.testFunc

import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.log.CLog

class OpxAdTestLoader : OpxAdController() {
    var target: String? = null
    var adHtml: String? = null

    override fun onAdDataComplete() {
        CLog.d("yyr_debug", "OpxAdTestLoader onAdDataComplete()")
        // A null ad or blank target does nothing, leaving target and adHtml unchanged.
        if (opxAd != null && !opxAd?.ad?.target.isNullOrBlank()) {
            target = opxAd?.ad?.target!!
            adEngine = getAdEngine(target ?: "")

            when (adEngine) {
                AdEngine.HOUSEAD -> adHtml = opxAd?.ad?.html
                else -> {
                    CLog.d("yyr_debug", "OpxAdTestLoader onAdDataComplete() || else -> $adEngine")
                    loadBackfill()
                }
            }
        }
    }
}
