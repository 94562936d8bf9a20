/*
 * Creates an AdMob AdView for the given unit and size, adds it to the container and starts a
 * single request. The AdListener passes AdMob's loaded and failed callbacks on as the
 * OpenXAdListener's onAdSuccess and onAdFail.
 */
package com.zentetec.on.adController.banner

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zentetec.on.adController.OpenXAdListener

/**
 * An AdMob banner of the given unit in a container; the listener hears whether it loaded.
 */
class AdmobBottomBannerController(private val context: Context, private val adUnitId: String) {

    fun loadBottomBanner(rootView: FrameLayout, size: AdSize, listener: OpenXAdListener) {
        val adView = AdView(context)
        adView.adUnitId = adUnitId
        adView.adSize = size
        // The listener is set before loadAd, so no load result can arrive before anyone is
        // listening.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                listener.onAdSuccess()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                listener.onAdFail()
            }
        }
        rootView.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
