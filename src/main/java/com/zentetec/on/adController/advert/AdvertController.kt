/*
 * Routes one parsed OpenX ad to a renderer. onDataComplete classifies the ad's target string with
 * toTarget and passes the ad to the house-ad, native or AdMob controller, each of which draws into
 * the root_layout FrameLayout found in rootView. The house-ad and native controllers report back
 * to this object as their OpenXAdListener, while the AdMob banner gets an inline listener that
 * only logs. release() runs the base release and then the house-ad controller's.
 */
package com.zentetec.on.adController.advert

import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdSize
import com.zentetec.on.R
import com.zentetec.on.adController.OpenXAdListener
import com.zentetec.on.adController.ad_abstract.OpxAdController
import com.zentetec.on.adController.banner.AdmobBottomBannerController
import com.zentetec.on.adController.banner.HouseadBottomBannerController
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog

class AdvertController(val rootView: View, val adPosition: Int) : OpxAdController(), OpenXAdListener {
    enum class Target {
        UNKNOWN,
        HOUSEAD,
        NATIVEAD,
        ADMOB
    }

    private val houseAdController: HouseadBottomBannerController = HouseadBottomBannerController(rootView.context, this)
    private val nativeAdertController: NativeAdertController = NativeAdertController(rootView.context, this)
    private val admobAdController: AdmobBottomBannerController = AdmobBottomBannerController(
        rootView.context,
        "YOUR_AD_UNIT_ID"
    )

    override fun onDataComplete(adObj: OpenXAD?) {
        adObj?.let {
            CLog.d("dev_test", "onDataComplete(.) >>> ad zone id: ${adObj.ad?.zoneid}, target: ${adObj.ad?.target}")
        }
        if (adObj != null) {
            // A null adObj yields nothing, and a target that is null, blank or unmatched yields
            // UNKNOWN, so nothing is loaded.
            when (this.toTarget(adObj.ad?.target)) {
                Target.HOUSEAD -> this.doHouseAd(adObj)
                Target.NATIVEAD -> this.doNativeAd(adObj)
                Target.ADMOB -> this.doAdMob(adObj)
                else -> {}
            }
        }
    }

    override fun onAdSuccess() {

    }

    override fun onAdFail() {

    }

    override fun onColorChanged(color: String, needPadding: Boolean) {

    }

    private fun doHouseAd(adObj: OpenXAD) {
        // The !! holds here because toTarget returns UNKNOWN for a null target, so a HOUSEAD
        // result implies adObj.ad is present.
        val ad = adObj.ad!!
        this.houseAdController.loadBottomBanner(rootView.findViewById<FrameLayout>(R.id.root_layout), ad.html.trim(), ad.target.trim())
    }

    private fun doNativeAd(adObj: OpenXAD) {
        this.nativeAdertController.loadAd(rootView.findViewById(R.id.root_layout), adObj.ad!!)
    }

    private fun doAdMob(adObj: OpenXAD) {
        // The banner is always requested at MEDIUM_RECTANGLE size, and none of adObj's fields are
        // passed on.
        this.admobAdController.loadBottomBanner(rootView.findViewById(R.id.root_layout), AdSize.MEDIUM_RECTANGLE, object : OpenXAdListener {
            override fun onAdSuccess() {
                CLog.d("dev_test", "admobAdController > onAdSuccess()")
            }

            override fun onAdFail() {
                CLog.d("dev_test", "admobAdController > onAdFail()")
            }

            override fun onColorChanged(color: String, needPadding: Boolean) {
                CLog.d("dev_test", "admobAdController > onColorChanged(..)")
            }

        })
    }

    override fun release() {
        super.release()
        this.houseAdController.release()
    }

    // "advert:<digits>..." is a house ad, "advert:native" a native ad, "admob" an AdMob banner.
    private fun toTarget(ts: String?): Target {
        return when {
            ts.isNullOrBlank() -> Target.UNKNOWN
            // The prefix test ignores case but the regex does not. "advert:12x" is a house ad,
            // "advert:native" fails \d+ and reaches the next case, and "ADVERT:12" ends as
            // UNKNOWN.
            ts.startsWith("advert:", true) && "advert:\\d+(.*?)".toRegex().matches(ts) -> Target.HOUSEAD
            ts.equals("advert:native", true) -> Target.NATIVEAD
            ts.equals("admob", true) -> Target.ADMOB
            else -> Target.UNKNOWN
        }
    }
}
