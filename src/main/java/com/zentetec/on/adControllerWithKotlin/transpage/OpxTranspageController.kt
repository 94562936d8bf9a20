/*
 * Turns an ad response loaded by the base controller into a full-screen transpage ad for the given
 * activity. onAdDataComplete chooses an engine from the ad's target. Network engines go through
 * TranspageInventory. House and video ads start HouseTranspageActivity or VideoTranspageActivity
 * with the ad's html and target in a bundle. Anything else falls back to loadBackfill. Results
 * reach the caller only through the optional Boolean callback. The companion flags are shared by
 * every instance, so while transpageOpened is set, no further house or video page is started.
 */
package com.zentetec.on.adControllerWithKotlin.transpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.core.Launcher
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.log.CLog

/***
 * by Open X inventory
 */

class OpxTranspageController(private val activity: Activity, private val callback: ((Boolean) -> Unit)?) : OpxAdController() {
    enum class DisplayMode { COVER_ACTIVITY, DIVIDE_ACTIVITY }

    /**
     * Defaults to COVER_ACTIVITY, where isLauncher is false. In that mode the house and video
     * finish callbacks never report true and launchTranspageSuccess is left unchanged, until a
     * caller switches this to DIVIDE_ACTIVITY.
     */
    var displayMode = DisplayMode.COVER_ACTIVITY
    companion object{
        // true代表transPage已打開
        var transpageOpened = false
        // true代表Launcher有成功打開transPage
        var launchTranspageSuccess = false
        var transpageWillBack = false
    }

    override fun onAdDataComplete() {
        // A null ad or a null or blank target skips engine selection entirely and goes to backfill
        // in the else branch.
        if(opxAd != null && opxAd?.ad?.target != null && !opxAd?.ad?.target.isNullOrBlank()) {
            adEngine = getAdEngine(opxAd?.ad?.target!!)
            when(adEngine) {
                AdEngine.VPON,
                AdEngine.SMAATO,
                AdEngine.ADMOB -> {
                    AdLogHelper.instance.log(opxAd?.ad?.logUrl)
                    doTranspageInventory(adEngine!!)
                }
                AdEngine.HOUSEAD -> {
                    // A house ad whose target is "tp:0", ignoring case, only sends its log URL and
                    // reports false without opening any page.
                    if(opxAd?.ad?.target.equals("tp:0", true) || opxAd?.ad?.target.equals(""))  {
                        AdLogHelper.instance.log(opxAd?.ad?.logUrl)
                        callback?.invoke(false)
                    } else {
                        doNormalHouseAdTranspage()
                    }
                }
                AdEngine.VIDEO_AD -> {
                    AdLogHelper.instance.log(opxAd?.ad?.logUrl)
                    doVideoHouseAdTranspage()
                }
                // Both unknown and unlisted engines retry through backfill instead of reporting
                // failure directly.
                AdEngine.unkown -> {
                    CLog.d("new_ad_test", "OpxTranspageController onAdDataComplete(.) AdEngine.unkown")
                    loadBackfill()
                }
                else -> {
                    CLog.d("new_ad_test", "OpxTranspageController onAdDataComplete(.) else")
                    loadBackfill()
                }
            }
        } else {
            CLog.d("new_ad_test", "OpxTranspageController onAdDataComplete(.) opxAd == null or target isNullOrBlank")
            loadBackfill()
        }
    }

    private fun doTranspageInventory(adEngine: AdEngine) {
        CLog.d("new_ad_test", "OpxTranspageController(.).doTranspageInventory()")
        // The outcome depends on adZone. A shown ad reports true only for the app-launch zone, and
        // other zones get no callback. A failed ad reports false for the backup-interstitial zone
        // and tries backfill for any other zone.
        TranspageInventory.getInstance(activity).showAd(adEngine) { isShowAd ->
            CLog.d("yyr_debug", "doTranspageInventory(.) || callback")
            if(isShowAd) {
                if(adZone != null
                    && adZone!!.equals(BasicConfigIns?.config!!.remoteSetting.adConfig.adZone.appLaunch, true)) {
                    CLog.d("yyr_debug", "doTranspageInventory(.) || callback -> callback?.invoke(false)")
                    // 成功開廣告
                    callback?.invoke(true)
                }
            } else if(adZone != null
                && adZone!!.equals(BasicConfigIns?.config!!.remoteSetting.adConfig.adZone.backupInterstitial, true)) {
                CLog.d("yyr_debug", "doTranspageInventory(.) || callback -> callback?.invoke(false)")
                // 失敗開廣告
                callback?.invoke(false)
            } else {
                loadBackfill()
            }

        }
    }

    private fun doNormalHouseAdTranspage() {
        CLog.d("new_ad_test", "OpxTranspageController(.).doNormalHouseAdTranspage()")
        // Returns without invoking the callback, so the caller hears nothing for a page that is
        // skipped this way.
        if(transpageOpened) {
            return
        }

        val content = opxAd?.ad?.html?:""
        val target = opxAd?.ad?.target?:""

        val bundle = Bundle()
        bundle.putString(BaseTranspageActivity.CONTENT_STRING, content)
        bundle.putString(BaseTranspageActivity.TARGET_STRING, target)
        val intent = Intent()
        intent.setClass(activity, HouseTranspageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtras(bundle)
        // The flag is set before the activity starts, so a second call that arrives meanwhile is
        // already blocked. finishCallback is a single slot on BaseTranspageActivity, so this
        // assignment replaces any earlier handler.
        transpageOpened = true
        BaseTranspageActivity.finishCallback = {
            CLog.d("yyr_debug", "BaseTranspageActivity.finishCallback > doNormalHouseAdTranspage(.)")
            if(isLauncher()) {
                callback?.invoke(true)
            }
        }
        // Records a launcher-started transpage only in divide mode on a Launcher, which is the
        // same condition that later lets the finish callback report true.
        if(isLauncher()) {
            launchTranspageSuccess = true
        }
        activity.startActivity(intent)

    }

    private fun doVideoHouseAdTranspage() {
        CLog.d("new_ad_test", "OpxTranspageController(.).doVideoHouseAdTranspage()")
        if(transpageOpened) {
            return
        }

        val content = opxAd?.ad?.html ?: ""
        val target = opxAd?.ad?.target ?: ""
        val clickUrl = opxAd?.ad?.url ?: ""

        val bundle = Bundle()
        bundle.putString(BaseTranspageActivity.CONTENT_STRING, content)
        bundle.putString(BaseTranspageActivity.TARGET_STRING, target)
        // Unlike the house page, the video page also gets the ad's url, or an empty string when it
        // is null, as its click link.
        bundle.putString(VideoTranspageActivity.VIDEO_CLICK_LINK, clickUrl)
        val intent = Intent()
        intent.setClass(activity, VideoTranspageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtras(bundle)

        transpageOpened = true
        BaseTranspageActivity.finishCallback = {
            CLog.d("yyr_debug", "BaseTranspageActivity.finishCallback > doVideoHouseAdTranspage(.)")
            if(isLauncher()) {
                callback?.invoke(true)
            }
        }
        if(isLauncher()) {
            launchTranspageSuccess = true
        }
        activity.startActivity(intent)

    }

    /**
     * Reports failure to the caller whenever the base controller invokes this hook.
     */
    override fun onLoadBackfillAgain() {
        callback?.invoke(false)
    }

    /**
     * True only when both the divide mode is selected and the host activity is a Launcher.
     */
    private fun isLauncher() : Boolean {
        return displayMode == DisplayMode.DIVIDE_ACTIVITY && activity is Launcher
    }


}
