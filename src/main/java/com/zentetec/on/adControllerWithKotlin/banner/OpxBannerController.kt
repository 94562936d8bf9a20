/*
 * Turns the ad response held in the inherited opxAd into a banner inside adContainer. When
 * onAdDataComplete runs, the trimmed target picks an AdEngine, and the matching private method
 * destroys any previous view controller, builds one for that engine from the activity, container,
 * ad type and response, then calls loadAd. A null response, a blank target or an unrecognised
 * engine goes straight to loadBackfill. The Vpon, AdMob, AdMobX and Smaato controllers also get a
 * callback that can lead to backfill.
 */
package com.zentetec.on.adControllerWithKotlin.banner

import android.app.Activity
import android.widget.FrameLayout

import com.zentetec.on.adControllerWithKotlin.AdViewController
import com.zentetec.on.adControllerWithKotlin.AdmobController
import com.zentetec.on.adControllerWithKotlin.AdmobXController
import com.zentetec.on.adControllerWithKotlin.HouseAdController
import com.zentetec.on.adControllerWithKotlin.SmaatoController
import com.zentetec.on.adControllerWithKotlin.VponController
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.log.CLog

class OpxBannerController(val activity: Activity, val adContainer: FrameLayout) : OpxAdController() {

  /**
   * The one engine controller in use, shared by every do*Banner path; release destroys it but
   * leaves the reference set.
   */
  private var adViewController: AdViewController? = null

  companion object {
    const val TAG = "OpxBannerController"
  }


  override fun onAdDataComplete() {

    CLog.d("dev_debug", "OpxBannerController.onAdDataComplete()")
    // A target that is null, empty or only whitespace, such as "  ", skips engine selection
    // entirely.
    if (opxAd == null || opxAd!!.ad?.target.isNullOrBlank()) {
      CLog.d("new_ad_test", "OpxBannerController onAdDataComplete(.) opxAd == null or target isNullOrBlank")
      loadBackfill()
      return
    }

    // The check above already returned for a null target, so the force-unwrap cannot fail;
    // trimming keeps surrounding spaces from reaching getAdEngine.
    val target = opxAd!!.ad?.target!!.trim()
    CLog.d("dev_debug", "OpxBannerController.onAdDataComplete() || target >> $target")

    // Stored in the inherited adEngine field, so the chosen engine stays readable after this call
    // returns.
    adEngine = getAdEngine(target)
    when (adEngine) {
      AdEngine.HOUSEAD -> {
        // Only house ads send the log URL from here; a null logUrl is skipped.
        AdLogHelper.getInstance().log(opxAd!!.ad?.logUrl)
        doHouseAdBanner()
      }
      AdEngine.LORVERA -> {
        doLorveraBanner()
      }
      AdEngine.VPON -> {
        doVponBanner()
      }
      AdEngine.ADMOB -> {
        doAdmobBanner()
      }
      AdEngine.ADMOBX -> {
        doAdmobXBanner()
      }
      AdEngine.SMAATO -> {
        doSmaatoBanner()
      }
      // This branch and else both end in backfill, so any engine without its own branch is handled
      // like an unknown one.
      AdEngine.unkown -> {
        CLog.d("new_ad_test", "OpxBannerController onAdDataComplete(.) AdEngine.unkown")
        loadBackfill()
      }
      else -> {
        CLog.d("new_ad_test", "OpxBannerController onAdDataComplete(.) AdEngine.unkown")
        loadBackfill()
      }
    }
  }

  /**
   * Base cleanup runs first, then the current controller is destroyed; a later do*Banner call
   * calls destory on it again before replacing it.
   */
  override fun release() {
    super.release()

    adViewController?.destory()
  }

  private fun doHouseAdBanner() {
    CLog.d("new_ad_test", "OpxBannerController doHouseAdBanner()")

    // Destroying the previous controller first keeps only one engine controller alive per banner.
    if (adViewController != null) {
      adViewController?.destory()
      adViewController = null
    }

    // Always true after the block above, so every call builds a fresh controller.
    if (adViewController == null) {
      adViewController = HouseAdController(activity,
          adContainer,
          adType,
          opxAd!!,
          adStockCode)
    }
    adViewController?.loadAd()
  }

  private fun doLorveraBanner() {
    CLog.d("new_ad_test", "OpxBannerController doLorveraBanner()")
  }

  private fun doVponBanner() {
    CLog.d("new_ad_test", "OpxBannerController doVponBanner()")

    if (adViewController != null) {
      adViewController?.destory()
      adViewController = null
    }

    if (adViewController == null) {
      adViewController = VponController(activity,
          adContainer,
          adType,
          opxAd!!, {
        // Runs on any invocation of this callback, with no result check.
        loadBackfill()
      })
    }
    adViewController?.loadAd()
  }

  private fun doAdmobBanner() {
    CLog.d("new_ad_test", "OpxBannerController doAdmobBanner()")

    if (adViewController != null) {
      adViewController?.destory()
      adViewController = null
    }

    if (adViewController == null) {
      adViewController = AdmobController(activity,
          adContainer,
          adType,
          opxAd!!, {

        // The callback passes a Boolean: false leads to backfill, while true does nothing here.
        if (!it) loadBackfill()
      })
    }
    adViewController?.loadAd()
  }

  private fun doAdmobXBanner() {
    CLog.d("new_ad_test", "OpxBannerController doAdmobBanner()")

    if (adViewController != null) {
      adViewController?.destory()
      adViewController = null
    }

    if (adViewController == null) {
      adViewController = AdmobXController(activity,
          adContainer,
          adType,
          opxAd!!, {

        // Same rule as AdMob: only a false result falls back to backfill.
        if (!it) loadBackfill()
      })
    }
    adViewController?.loadAd()
  }

  private fun doSmaatoBanner() {
    CLog.d("new_ad_test", "OpxBannerController doSmaatoBanner()")
    if (adViewController != null) {
      adViewController?.destory()
      adViewController = null
    }

    if (adViewController == null) {
      adViewController = SmaatoController(activity,
          adContainer,
          adType,
          opxAd!!, {
        // As with Vpon, every invocation of this callback leads to backfill.
        loadBackfill()
      })
    }
    adViewController?.loadAd()

  }
}
