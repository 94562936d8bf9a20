/*
 * Creates a Google AdView with an empty unit id and a banner size, then only logs which slot type
 * it was given. Its loadAd writes a log line and nothing more: it adds no view to rootView, sends
 * no request and reports no result, so this slot never shows content.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.widget.FrameLayout

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController.AdType
import com.zentetec.on.log.CLog

class LorveraController(
    context: Context,
    rootView: FrameLayout,
    adType: AdType,
) : AdViewController(context, rootView, adType) {

    private lateinit var unitId: String
    private lateinit var adView: AdView
    private lateinit var adSize: AdSize

    init {
        CLog.d("new_ad_test", "LorveraController init")

        adView = AdView(context)
        unitId = ""
        adSize = AdSize.BANNER

        when (adType) {
            AdType.BOTTOM_BANNER -> CLog.d("new_ad_test", "LorveraController init || adType > AdType.BOTTOM_BANNER")
            AdType.unkown -> CLog.d("new_ad_test", "LorveraController init || adType > AdType.unkown")
            else -> CLog.d("new_ad_test", "LorveraController init || adType > else")
        }
    }

    override fun loadAd() {
        CLog.d("new_ad_test", "LorveraController loadAd()")
    }
}
