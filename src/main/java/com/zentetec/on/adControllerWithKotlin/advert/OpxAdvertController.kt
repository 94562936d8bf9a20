/*
 * Picks and runs an ad view for one ad slot once the base controller's ad data has arrived.
 * onAdDataComplete reads the ad's target and maps it to an AdEngine through getAdEngine. It then
 * hands off to one do...Adver method, which destroys any previous AdViewController, builds the
 * matching one inside adContainer and calls loadAd. The single adViewController field is shared by
 * these methods, release and updateTextFontSize. Results reach the caller through onAdLoaded, and
 * a missing or unmatched ad goes to loadBackfill.
 */
package com.zentetec.on.adControllerWithKotlin.advert

import android.widget.FrameLayout

import com.zentetec.on.adControllerWithKotlin.AdViewController
import com.zentetec.on.adControllerWithKotlin.AdmobController
import com.zentetec.on.adControllerWithKotlin.AdmobXController
import com.zentetec.on.adControllerWithKotlin.HouseAdController
import com.zentetec.on.adControllerWithKotlin.NativeAdController
import com.zentetec.on.adControllerWithKotlin.TextAdController
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog

/**
 * adContainer supplies both the Context and the parent view for every controller built here.
 * nativeAdDivider is passed only to NativeAdController. onAdLoaded receives the current opxAd
 * together with a success flag.
 */
class OpxAdvertController( val adContainer: FrameLayout,
                           val adIdx: Int,//廣告位置
                           val nativeAdDivider: NativeAdController.Divider= NativeAdController.Divider.ShowNormal,
                           val onAdLoaded: (OpenXAD?, result: Boolean) -> Unit
): OpxAdController()
{
    override fun onAdDataComplete() {
        // Backfill is chosen when opxAd is null, has no ad, or has a target that is null, empty or
        // only whitespace; otherwise the target decides the engine.
        if (opxAd != null && ( !opxAd?.ad?.target.isNullOrBlank() ))
        {
            // The non-null assertion holds because the check above already rejected a null or
            // blank target, and trim drops surrounding whitespace before the lookup.
            adEngine = getAdEngine(opxAd?.ad?.target!!.trim())
            when (adEngine)
            {
                AdEngine.NATIVE -> doNativeAdver()
                AdEngine.VIDEO_AD -> doVideoAdver()
                AdEngine.VPON_NATIVE -> doVponAdver()
                AdEngine.MINI_SITE -> doMiniSiteAdver()
                AdEngine.TEXT_LINK -> {
                    // A null logUrl is skipped. The log call runs before the controller is built.
                    AdLogHelper.instance.log(opxAd?.ad?.logUrl)
                    doTextLinkAdver()
                }
                AdEngine.ADMOBX -> doAdmobXAdver()
                AdEngine.ADMOB -> doAdmobAdver()
                AdEngine.HOUSEAD -> {
                    // House ads behave the same way: a null logUrl is skipped.
                    AdLogHelper.instance.log(opxAd?.ad?.logUrl)
                    doHouseAdver()
                }
                // An unrecognised target and any engine not listed above both fall back to the
                // backup ad through loadBackfill.
                AdEngine.unkown -> {
                    CLog.d("new_ad_test","OpxAdvertController onAdDataComplete(.) AdEngine.unkown")
                    loadBackfill()
                }
                else -> {
                    CLog.d("new_ad_test","OpxAdvertController onAdDataComplete(.) AdEngine.unkown")
                    loadBackfill()
                }
            }
        }
        else {
            CLog.d("new_ad_test","OpxAdvertController onAdDataComplete(.) opxAd == null or target isNullOrBlank")
            loadBackfill()
        }

    }

    /**
     * Holds the one ad view currently built. Each do...Adver method destroys it before building a
     * new one, so controllers created here never share the container.
     */
    private var adViewController: AdViewController? = null
    public override fun release() {
        // Base cleanup runs before the current ad view is destroyed; when no view was built, only
        // the base cleanup happens.
        super.release()
        adViewController?.destory()
    }

    /**
     * ADMOB X 廣告
     */
    private fun doAdmobXAdver() {
        CLog.d("new_ad_test","OpxAdvertController doAdmobXAdver()" )
        if (adViewController != null) {
            adViewController?.destory()
            adViewController = null
        }
        if (adViewController == null) {
            // opxAd!! holds because dispatch only happens for a non-null opxAd. A failed load goes
            // to backfill only when getBackupAdZone returns a zone; with none, the caller is told
            // false directly.
            adViewController = AdmobXController(adContainer.context, adContainer, adType, opxAd!!, onAdLoaded= { result: Boolean ->
                if (result)
                    onAdLoaded(opxAd, true)
                else
                    if (getBackupAdZone()!=null) loadBackfill()
                    else onAdLoaded(opxAd, false)
            })
        }
        adViewController?.loadAd()
    }

    /**
     * ADMOB 廣告
     */
    private fun doAdmobAdver() {
        CLog.d("new_ad_test","OpxAdvertController doAdmobAdver()" )
        if (adViewController != null) {
            adViewController?.destory()
            adViewController = null
        }
        if (adViewController == null) {
            // Unlike the AdMob X path, a failed load always calls loadBackfill, without checking
            // for a backup zone.
            adViewController = AdmobController(adContainer.context, adContainer, adType, opxAd!!, onAdLoaded= { result: Boolean ->
                if (result)
                    onAdLoaded(opxAd, true)
                else
                    loadBackfill()
            })
        }
        adViewController?.loadAd()
    }


    /**
     * House 廣告
     */

    private fun doHouseAdver() {
        CLog.d("new_ad_test","OpxAdvertController doHouseAdver()" )
        if (adViewController != null) {
            adViewController?.destory()
            adViewController = null
        }
        if (adViewController == null) {
            // adStockCode is passed only to the house ad controller.
            adViewController = HouseAdController(adContainer.context, adContainer, adType, opxAd!!, adStockCode)
        }
        adViewController?.loadAd()
        // Success is reported right after loadAd is called, without waiting for any result from
        // the house ad itself.
        onAdLoaded(opxAd,true)
    }
    /**
     * Native Ad
     */
    private fun doNativeAdver() {
        CLog.d("new_ad_test","OpxAdvertController doNativeAdver()" )
        if (adViewController != null) {
            adViewController?.destory()
            adViewController = null
        }
        if (adViewController == null) {
            adViewController = NativeAdController(adContainer.context, adContainer, adType, opxAd!!, nativeAdDivider)
        }
        // The slot index is set before loadAd, so it is already in place when loading begins.
        adViewController?.advertIndex = adIdx
        adViewController?.loadAd()
        onAdLoaded(opxAd,true)
    }

    private fun doVideoAdver() {
        CLog.d("new_ad_test","OpxAdvertController doVideoAdver()" )
    }

    private fun doVponAdver() {
        CLog.d("new_ad_test","OpxAdvertController doVponAdver()" )
    }

    private fun doMiniSiteAdver() {
        CLog.d("new_ad_test","OpxAdvertController doMiniSiteAdver()" )
    }
    /**
     * 廣告文字連結
     */
    private fun doTextLinkAdver() {
        CLog.d("new_ad_test","OpxAdvertController doTextLinkAdver()" )
        if (adViewController != null) {
            adViewController?.destory()
            adViewController = null
        }
        if (adViewController == null) {
            // The controller's own callback is empty, so the caller hears only the unconditional
            // true reported below.
            adViewController = TextAdController(adContainer.context, adContainer, adType, opxAd!!, onAdLoaded={})
        }

        adViewController?.advertIndex = adIdx
        adViewController?.loadAd()
        onAdLoaded(opxAd,true)
    }

    fun updateTextFontSize() {
        // Only a text link ad reacts; for any other controller, or none at all, the call does
        // nothing.
        if (adViewController is TextAdController) (adViewController as TextAdController).setTextFontSize()
    }

    override fun onLoadBackfillAgain() {
        // Reports failure with whatever opxAd is current, which may be null.
        onAdLoaded(opxAd,false)
    }


}
