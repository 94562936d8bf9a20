/*
 * Shows a Vpon banner in a given frame. The constructor logs the OpenXAD logUrl once. loadAd
 * releases any previous banner, then builds a new BANNER-sized one, adds it to the frame and loads
 * it with auto refresh off. Only load failures are passed on, through onAdFailedLoad; the other
 * listener events just call the base listener.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.widget.FrameLayout
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.vpon.ads.VponAdListener
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponAdSize
import com.vpon.ads.VponBanner

class VponController(
    context: Context,
    rootView: FrameLayout,
    adType: OpxAdController.AdType,
    adObj: OpenXAD,
    val onAdFailedLoad: (() -> Unit)?): AdViewController(context, rootView, adType) {

    private var vponBanner: VponBanner? = null

    init {
        AdLogHelper.instance.log(adObj.ad.logUrl)
    }

    override fun loadAd() {
        release()

        // release() has just set vponBanner to null, so this branch runs on every call and each
        // load uses a new banner.
        if (vponBanner==null) {
            vponBanner = VponBanner(context, "YOUR_VPON_LICENSE_KEY", VponAdSize.BANNER)

            vponBanner?.run {
                // set a listener
                adListener = object: VponAdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        onAdFailedLoad?.invoke()
                    }

                    override fun onAdLeftApplication() {
                        super.onAdLeftApplication()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }
                }
                this@VponController.rootView.addView(vponBanner)

                // Build the ad request without auto refresh
                val adRequestBuilder = VponAdRequest.Builder().apply {
                    // With auto refresh off, a new request is made only by another loadAd call.
                    setAutoRefresh(false)
                }

                // Load the banner ad
                vponBanner?.loadAd(adRequestBuilder.build())
            }
        }
    } // loadAd

    /**
     * Destroys the banner after the base release and nulls it, so a second call does nothing more
     * here.
     */
    override fun release() {
        super.release()

        if (vponBanner != null) {
            vponBanner?.destroy()
            vponBanner = null
        }
    }
}
