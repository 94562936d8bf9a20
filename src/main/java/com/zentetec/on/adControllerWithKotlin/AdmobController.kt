/*
 * Shows a Google Mobile Ads banner inside an inflated container and places that container into the
 * root FrameLayout. The constructor picks a unit id and banner size from the ad type, inflates the
 * container, applies bottom-banner padding from the remote config and adds an AdView to it. loadAd
 * then swaps the container into the root view, attaches a listener and requests the ad. On load,
 * the listener applies the bottom-banner background, shows the dividers only for content LREC ads
 * and reports true to the callback. On failure it reports false.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.core.App
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.data.gson.config.BasicConfig
import com.zentetec.on.log.CLog

class AdmobController(context: Context,
           rootView : FrameLayout,
           adType: OpxAdController.AdType,
           adObj: OpenXAD,
           onAdLoaded: ((Boolean) -> Unit)?):AdViewController(context, rootView, adType){

    //unit token
    private var unitId:String
    //banner size
    private var adSize: AdSize

    //view

    private var contentAdContainer:LinearLayout

    private var contentAdTopDivider:ConstraintLayout
    private var contentAdBotmDivider:ConstraintLayout
    private var adContainer: FrameLayout
    private var adView:AdView
    /**
     * Receives true from the listener when an ad loads and false when loading fails; it may be
     * null.
     */
    val onAdLoaded: ((Boolean) -> Unit)? = onAdLoaded

    init {
        CLog.d("new_ad_test", "AdmobController init")
        AdLogHelper.getInstance().log(adObj!!.ad.getLogUrl())
        // These defaults stay in place for types the when below does not assign, such as unkown:
        // the id set here and the standard banner size.
        unitId = "YOUR_ADMOB_UNIT_ID"
        adSize = AdSize.BANNER
        // Banner types get the standard banner size. ADVERT, LREC_ADVERT, MIDDLE_BAR, CONTENT_LREC
        // and FLIP_AD all get the medium rectangle and differ only in unit id.
        when(adType){
            OpxAdController.AdType.TOP_BANNER,
            OpxAdController.AdType.BOTTOM_BANNER ->{
                CLog.d("new_ad_test", "AdmobController init || adType > AdType.BOTTOM_BANNER")
                unitId = "YOUR_ADMOB_UNIT_ID"
                adSize = AdSize.BANNER
            }

            OpxAdController.AdType.ADVERT, OpxAdController.AdType.LREC_ADVERT, OpxAdController.AdType.MIDDLE_BAR  ->{
                unitId = "YOUR_ADMOB_UNIT_ID"
                adSize = AdSize.MEDIUM_RECTANGLE
            }
            OpxAdController.AdType.CONTENT_LREC ->{
                unitId = "YOUR_AD_MANAGER_UNIT_ID"
                adSize = AdSize.MEDIUM_RECTANGLE
            }
            OpxAdController.AdType.FLIP_AD ->{
                unitId = ""
                adSize = AdSize.MEDIUM_RECTANGLE
            }
            OpxAdController.AdType.unkown -> {
                CLog.d("new_ad_test", "AdmobController init || adType > AdType.unkown")
            }
            else -> {
                CLog.d("new_ad_test", "AdmobController init || adType > else")
            }
        }

        // Inflated with no parent, so the layout's own root params are not applied; loadAd
        // supplies MATCH_PARENT by WRAP_CONTENT params when it adds the container.
        contentAdContainer = LayoutInflater.from(context).inflate(R.layout.layout_content_ad_container, null) as LinearLayout
        contentAdTopDivider = contentAdContainer.findViewById(R.id.contentAdTopDivider)
        contentAdBotmDivider = contentAdContainer.findViewById(R.id.contentAdBotmDivider)
        adContainer = contentAdContainer.findViewById<FrameLayout>(R.id.adContainer)
        // Padding is set here only once, before any ad loads, and only BOTTOM_BANNER changes it.
        setPadding()
        adView = AdView(context)
        adView.adUnitId = unitId
        adView.adSize = adSize
        // The AdView fills the container's width and is centred, so a banner narrower than the
        // container sits in the middle.
        var lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        adContainer.addView(adView, lp)
    }




    override fun release(){
        super.release();
    }
    override fun loadAd() {
        CLog.d("new_ad_test", "AdmobController loadAd()")
        // Clearing the root first detaches a container added by an earlier call, because adding a
        // view that still has a parent would throw IllegalStateException.
        this.release()
        if (contentAdContainer != null){
            var lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER
            rootView.addView(contentAdContainer, lp)
            rootView.setBackgroundColor(Color.WHITE)
        }

        // The listener is set before the request and replaces any listener from an earlier loadAd
        // call.
        adView.setAdListener(object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
                CLog.d("new_ad_test", "AdmobController AdListener || onAdImpression()")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                CLog.d("new_ad_test", "AdmobController AdListener || onAdClicked()")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                CLog.d("new_ad_test", "AdmobController AdListener || onAdFailedToLoad() LoadAdError:" + loadAdError)
                onAdLoaded?.invoke(false)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                CLog.d("new_ad_test", "AdmobController AdListener || onAdClosed()")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                CLog.d("new_ad_test", "AdmobController loadAd() || onAdOpened()")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                CLog.d("new_ad_test", "AdmobController AdListener || onAdLoaded() height >> " + adView.adSize?.getHeight())
                // The background is applied only after a successful load, so a failed ad leaves
                // the container without it.
                setBottomBannerBackground()

                // Dividers are hidden for every type except CONTENT_LREC, whatever state an
                // earlier load left them in.
                when(adType) {
                    OpxAdController.AdType.CONTENT_LREC ->{
                        contentAdTopDivider.visibility = View.VISIBLE
                        contentAdBotmDivider.visibility = View.VISIBLE
                    }
                    else ->{
                        contentAdTopDivider.visibility = View.GONE
                        contentAdBotmDivider.visibility = View.GONE
                    }
                }
                onAdLoaded?.invoke(true)
            }
        })

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Acts only for BOTTOM_BANNER with a bottom-banner config. It uses the config paddings unless
     * they leave less than the 320 dp banner width, in which case it splits the spare width evenly
     * between left and right.
     */
    fun setPadding() {
        if(adType != null && adType == OpxAdController.AdType.BOTTOM_BANNER){
            if (BasicConfigIns != null){
                var config: BasicConfig? = BasicConfigIns.getConfig()
                var bottomBannerConfig : BasicConfig.RemoteSetting.AdConfig.BottomBannerConfig? = config?.remoteSetting?.adConfig?.bottomBannerConfig
                if (bottomBannerConfig != null){
                    // Any exception from the size lookups or setPadding is caught and ignored,
                    // which leaves the container's inflated padding in place.
                    try{
                        var admobBannerWidth = App.getInstance().dpToPx(320.0F)
                        var screenWidth = App.getInstance().getScreenWidth()
                        var contentWidth =  screenWidth - admobBannerWidth
                        var paddingLeft = bottomBannerConfig.paddingLeftDp
                        var paddingRight = bottomBannerConfig.paddingRightDp
                        // Example: if the screen is 1080 px and dpToPx gives 960 for the banner,
                        // the spare width is 120. Config left and right of 100 each leave 880,
                        // which is below 960, so both sides become 60.
                        if ((screenWidth-bottomBannerConfig.paddingLeftDp-bottomBannerConfig.paddingRightDp) < admobBannerWidth){
                            paddingLeft = contentWidth /2
                            paddingRight  = contentWidth /2
                        }
                        if (contentAdContainer != null) {
                            contentAdContainer.setPadding (
                                paddingLeft,
                                bottomBannerConfig.paddingTopDp,
                                paddingRight,
                                bottomBannerConfig.paddingBottomDp
                            )
                        }
                    }catch (e : Exception){

                    }
                }
            }
        }
    }

    /**
     * Only BOTTOM_BANNER containers get the banner background drawable. When BasicConfigIns yields
     * no bottom-banner config, the early return is skipped and the background is still applied.
     */
    fun setBottomBannerBackground() {
        if(adType != null && adType == OpxAdController.AdType.BOTTOM_BANNER){
            if (BasicConfigIns != null){
                var config: BasicConfig? = BasicConfigIns.getConfig()
                var bottomBannerConfig : BasicConfig.RemoteSetting.AdConfig.BottomBannerConfig? = config?.remoteSetting?.adConfig?.bottomBannerConfig
                // no background when the banner has no padding at all
                if (bottomBannerConfig != null && bottomBannerConfig.paddingBottomDp == 0 &&
                            bottomBannerConfig.paddingLeftDp == 0 &&
                            bottomBannerConfig.paddingRightDp == 0 &&
                            bottomBannerConfig.paddingTopDp == 0){
                    return
                }
            }

            try{
                if (contentAdContainer != null){
                    contentAdContainer.setBackgroundResource(R.drawable.admob_banner_background)
                }
            }catch (e : java.lang.Exception){

            }
        }
    }
}
