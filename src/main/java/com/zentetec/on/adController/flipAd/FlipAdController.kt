/*
 * Drives one flip-ad page. When the OpenX data arrives, onDataComplete tells the response
 * listener, maps the ad's target string to a Target, and hands the ad to doHouseAd, doAdmob or
 * doSmaato, which fill adContainer inside rootView. An unusable or failed response calls
 * toNextPage so this page is skipped. Only the Smaato path makes resume() request a fresh ad.
 */
package com.zentetec.on.adController.flipAd

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.ads.AdView
import com.zentetec.on.R
import com.zentetec.on.adController.ad_abstract.OpxAdController
import com.zentetec.on.adController.banner.HouseadBottomBannerController
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.WebLog
import com.smaato.sdk.banner.widget.BannerView

class FlipAdController(_rootView: View,
                       _flipAdPageObserver: FlipAdPageObserver,
                       _opxHasResponseListener: OpxHasResponseListener) : OpxAdController() {

    /**
     * True only after doSmaato ran; the house-ad and AdMob paths reset it to false.
     */
    private var isReloadFromLanding = false
    private val rootView: View = _rootView

    private val flipAdPageObserver: FlipAdPageObserver? = _flipAdPageObserver
    private val opxHasResponseListener: OpxHasResponseListener? = _opxHasResponseListener
    private val houseAdController: HouseadBottomBannerController = HouseadBottomBannerController(rootView.context, null)

    fun resume() {
        // Only after a Smaato ad; otherwise resume leaves the current ad in place.
        if(isReloadFromLanding)
            startLoadOpx("3411","")
    }

    fun destroyAdView(bannerLayout: ViewGroup) {
        // The tag is read before removeAllViews so the SDK view can still be destroyed once
        // detached; untagged views are only removed.
        val view = bannerLayout.findViewWithTag<View>("articleLrecBannerInv")
        bannerLayout.removeAllViews()
        if (null != view) {
            if (view is AdView) {
                view.destroy()
            }
            if (view is BannerView) {
                view.destroy()
            }
        }
    }

    fun toTarget(ts: String): Target {
        // matches needs the whole string to fit. "advert:12" and "advert:0" give HOUSEAD, while
        // "advert:" or "Advert:12" give UNKNOWN because this check is case-sensitive.
        val houseAdMatchRegex = "advert\\:\\d+(.*?)"

        if (houseAdMatchRegex.toRegex().matches(ts)) {
            return Target.HOUSEAD
        } else if (ts.equals("smaato", ignoreCase = true)) {
            return Target.SMAATO
        } else if (ts.equals("admob", ignoreCase = true)) {
            return Target.ADMOB
        }

        return Target.UNKNOWN
    }

    enum class Target {
        UNKNOWN, HOUSEAD, ADMOB, SMAATO
    }

    override fun onDataComplete(adObj: OpenXAD?) {
        try {
            CLog.d("yyr_test", "onDataComplete(.) >>> ad zone id: " + adObj?.ad?.zoneid + ", target: " + adObj?.ad?.target)
            this.opxHasResponseListener?.opxHasResponse()
            // target mapping
            when(toTarget(adObj?.ad!!.target!!.trim())) {

                Target.HOUSEAD -> doHouseAd(adObj)

                Target.ADMOB -> doAdmob(adObj)

                Target.SMAATO -> doSmaato(adObj)

                Target.UNKNOWN -> {
                    this.flipAdPageObserver?.let { it.toNextPage() }
                }

                else -> {
                    this.flipAdPageObserver?.let { it.toNextPage() }
                }

            }

        } catch (exception: Exception) {
            exception.printStackTrace()
            this.flipAdPageObserver?.let { it.toNextPage() }
        }
    }

    override fun release() {
        super.release()
        // Releases the house-ad banner, then clears adContainer and destroys any tagged SDK view
        // in it.
        this.houseAdController?.let { it.release() }

        val view = rootView.findViewById<View>(R.id.adContainer)
        destroyAdView(view as ViewGroup)
    }

    fun doHouseAd(adObj: OpenXAD) {
        isReloadFromLanding = false
        val ad = adObj.ad!!.html!!.trim()
        val target = adObj.ad!!.target!!.trim()

        // Strips the prefix. "advert:15" leaves "15" and loads the banner, while "advert:0" leaves
        // "0", which only sends the log URL and skips the page.
        if(!target.replace("advert:","").trim { it <= ' ' }.equals("0",true)) {
            val layout = rootView.findViewById<FrameLayout>(R.id.adContainer)
            houseAdController.loadBottomBanner(layout, ad, target)
        } else {
            adObj.ad!!.logUrl?.let { WebLog.getInstance().takeLog(it.trim()) }

            this.flipAdPageObserver?.let { it.toNextPage() }
        }
    }

    fun doAdmob(adObj: OpenXAD) {
        isReloadFromLanding = false

        val context = rootView.context as Activity
        // The inventory can call this callback to advance the flip. Unlike the Smaato path, this
        // path leaves isReloadFromLanding false.
        FlipAdInventory.getInstance(context).setBackFillInterface(object: FlipAdInventory.BackFillInterface {
            override fun run() {
                flipAdPageObserver?.toNextPage()
            }
        })

        adObj.ad!!.logUrl?.let { WebLog.getInstance().takeLog(it.trim()) }

        val layout = rootView.findViewById<FrameLayout>(R.id.adContainer)
        // Clears the previous ad, destroying a tagged SDK view, before the new banner is added.
        destroyAdView(layout)

        val banner = FlipAdInventory.getInstance(context).getBanner(FlipAdInventory.ADMOB)
        // If the inventory has no AdMob banner, the container is left empty.
        if(null!=banner)
            layout.addView(banner)
    }

    fun doSmaato(adObj: OpenXAD) {
        isReloadFromLanding = true

        val context = rootView.context as Activity
        FlipAdInventory.getInstance(context).setBackFillInterface(object: FlipAdInventory.BackFillInterface {
            override fun run() {
                flipAdPageObserver?.toNextPage()
            }
        })

        adObj.ad!!.logUrl?.let { WebLog.getInstance().takeLog(it.trim()) }

        val layout = rootView.findViewById<FrameLayout>(R.id.adContainer)
        destroyAdView(layout)

        val banner = FlipAdInventory.getInstance(context).getBanner(FlipAdInventory.SMAATO)
        if (null != banner) {
            layout.addView(banner)
            // Called only when a banner was actually added.
            onAdSuccess()
        }
    }

    fun onAdSuccess() {
    }


    interface OpxHasResponseListener {
        fun opxHasResponse()
    }

}
