/*
 * Checks the flip-ad response without building a view. A missing or blank target, or an
 * unrecognised engine, goes to loadBackfill; for house ads it only sends the log URL.
 */
package com.zentetec.on.adControllerWithKotlin.flipAd

import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.log.CLog

class OpxFlipAdController : OpxAdController() {

  override fun onAdDataComplete() {
    if (opxAd == null || opxAd!!.ad?.target.isNullOrBlank()) {
      CLog.d("new_ad_test", "OpxFlipAdController onAdDataComplete(.) opxAd == null or target isNullOrBlank")
      loadBackfill()
      return
    }

    val target = opxAd!!.ad?.target!!.trim()
    adEngine = getAdEngine(target)
    when (adEngine) {
      AdEngine.HOUSEAD -> {
        // Logs for "advert:0" in any letter case, such as "ADVERT:0", or for a target starting
        // with lowercase "s:" or "eb:"; "advert:1" sends no log.
        if (target.equals("advert:0", true)) {
          AdLogHelper.getInstance().log(opxAd!!.ad?.logUrl)
        } else if (target.startsWith("s:") || target.startsWith("eb:")) {
          AdLogHelper.getInstance().log(opxAd!!.ad?.logUrl)
        }
      }
      AdEngine.LORVERA -> {
      }
      AdEngine.VPON -> {
      }
      AdEngine.ADMOB -> {
      }
      AdEngine.SMAATO -> {
      }
      AdEngine.unkown -> {
        CLog.d("new_ad_test", "OpxFlipAdController onAdDataComplete(.) AdEngine.unkown")
        loadBackfill()
      }
      else -> {
        CLog.d("new_ad_test", "OpxFlipAdController onAdDataComplete(.) AdEngine.unkown")
        loadBackfill()
      }
    }
  }
}
