/*
 * Shows a Smaato banner in a given frame, picking the ad space and size from the ad type. The
 * constructor logs the OpenXAD logUrl, builds a container with two dividers and a BannerView, and
 * sizes the banner's holder from the screen width and the size's aspect ratio. loadAd then
 * attaches the container to the frame, registers the event listener and requests an ad. Dividers
 * show only for CONTENT_LREC once an ad loads, and a failed load goes to onAdFailedLoad.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog
import com.smaato.sdk.banner.ad.AutoReloadInterval
import com.smaato.sdk.banner.ad.BannerAdSize
import com.smaato.sdk.banner.widget.BannerError
import com.smaato.sdk.banner.widget.BannerView

class SmaatoController(context: Context, rootView: FrameLayout, adType: OpxAdController.AdType, adObj: OpenXAD, val onAdFailedLoad: (() -> Unit)?): AdViewController(context, rootView, adType) {

    private var adSpaceId = ""
    private var adSize: BannerAdSize
    private lateinit var contentAdContainer: LinearLayout
    private lateinit var contentAdTopDivider: ConstraintLayout
    private lateinit var contentAdBotmDivider: ConstraintLayout
    private lateinit var adContainer: FrameLayout
    private lateinit var adView: BannerView

    init {
        CLog.d("new_ad_test", "SmaatoController init")

        AdLogHelper.instance.log(adObj.ad.logUrl)

        // These defaults stay for AdType.unkown and any type not listed below, giving the 320x50
        // banner.
        adSpaceId = "YOUR_SMAATO_BANNER_AD_SPACE_ID"
        adSize = BannerAdSize.XX_LARGE_320x50 // 50

        when (adType) {
            OpxAdController.AdType.TOP_BANNER, OpxAdController.AdType.BOTTOM_BANNER -> {
                CLog.d("new_ad_test", "SmaatoController init || adType > $adType")
                adSpaceId = "YOUR_SMAATO_BANNER_AD_SPACE_ID"
                adSize = BannerAdSize.XX_LARGE_320x50 // 50
            }

            // In-content, bar and flip placements all use the 300x250 rectangle space.
            OpxAdController.AdType.ADVERT, OpxAdController.AdType.LREC_ADVERT, OpxAdController.AdType.CONTENT_LREC, OpxAdController.AdType.MIDDLE_BAR, OpxAdController.AdType.FLIP_AD -> {
                CLog.d("new_ad_test", "SmaatoController init || adType > $adType")
                adSpaceId = "YOUR_SMAATO_LREC_AD_SPACE_ID"
                adSize = BannerAdSize.MEDIUM_RECTANGLE_300x250 // 250
            }
            OpxAdController.AdType.unkown -> {
                CLog.d("new_ad_test", "SmaatoController init || adType > AdType.unkown")
            }

            else ->{
                CLog.d("new_ad_test", "SmaatoController init || adType > else")
            }
        }

        contentAdContainer = LayoutInflater.from(context).inflate(R.layout.layout_content_ad_container, null) as LinearLayout

        contentAdTopDivider = contentAdContainer.findViewById(R.id.contentAdTopDivider)
        contentAdBotmDivider = contentAdContainer.findViewById(R.id.contentAdBotmDivider)

        adContainer = contentAdContainer.findViewById(R.id.adContainer)

        val lp = LayoutParams(
                App.instance.screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER

            adView = BannerView(context)
            adView.layoutParams = lp
            // With auto reload off, a new ad is requested only when loadAd runs.
            adView.setAutoReloadInterval(AutoReloadInterval.DISABLED)

            // The holder's height keeps the ad's aspect ratio across the full screen width, e.g.
            // 1080 px wide with 300x250 gives 1080 / 1.2 = 900 px, and with 320x50 gives 1080 /
            // 6.4 = 168.75, truncated to 168.
            val lp1 = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (App.instance.screenWidth/getRatio(adSize)).toInt()
            )
            lp1.gravity = Gravity.CENTER

            // addView applies lp1 to the banner, so lp1's size is the one in effect.
            adContainer.addView(adView, lp1)
    } // constructor

    override fun loadAd() {
        CLog.d("new_ad_test", "SmaatoController loadAd()")
        release()
        var lp = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER

        rootView.addView(contentAdContainer, lp)

        rootView.setBackgroundColor(Color.WHITE)

        // The listener is set before the request, so events from this load reach it.
        adView.setEventListener(object : BannerView.EventListener {
            override fun onAdLoaded(banner: BannerView) {
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdLoaded(..)")
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdLoaded(..) height > ${adView.layoutParams.height}")

                // Only a content rectangle gets visible dividers; every other type hides both once
                // the ad loads.
                when (adType) {
                    OpxAdController.AdType.CONTENT_LREC -> {
                        contentAdTopDivider.visibility = View.VISIBLE
                        contentAdBotmDivider.visibility = View.VISIBLE
                    }
                    else -> {
                        contentAdTopDivider.visibility = View.GONE
                        contentAdBotmDivider.visibility = View.GONE
                    }
                }
            }

            override fun onAdFailedToLoad(banner: BannerView, error: BannerError) {
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdFailedToLoad(..) $error")
                // On failure the dividers keep their inflated state and the caller's callback
                // runs, if one was given.
                onAdFailedLoad?.invoke()
            }

            override fun onAdImpression(banner: BannerView) {
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdImpression(..)")
            }

            override fun onAdClicked(banner: BannerView) {
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdClicked(..)")
            }

            override fun onAdTTLExpired(banner: BannerView) {
                CLog.d("new_ad_test", "SmaatoController loadAd() onAdTTLExpired(..)")
            }
        })
        adView.loadAd(adSpaceId, adSize) // load BannerAdSize dimension
    }

    /**
     * Returns width divided by height for each size, e.g. 320 / 50 = 6.4 and 120 / 600 = 0.2;
     * sizes not listed use the 320x50 ratio.
     */
    private fun getRatio(dimension: BannerAdSize): Double {
        return when (dimension) {
            BannerAdSize.LEADERBOARD_728x90 -> 8.088888888888889
            BannerAdSize.MEDIUM_RECTANGLE_300x250 -> 1.20
            BannerAdSize.SKYSCRAPER_120x600 -> 0.20
            BannerAdSize.XX_LARGE_320x50 -> 6.40
            else -> 6.40
        }
    }

}
