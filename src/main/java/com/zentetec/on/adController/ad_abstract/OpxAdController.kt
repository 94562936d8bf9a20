package com.zentetec.on.adController.ad_abstract

import com.zentetec.on.data.gson.OpenXAD.OpenXAD

/**
 * The base of the older ad controllers (flip ad, advert, transpage): the OpenX load of
 * adControllerWithKotlin's OpxAdController, its answer handed on to onDataComplete.
 */
abstract class OpxAdController : com.zentetec.on.adControllerWithKotlin.openX.OpxAdController() {

    @Throws(Exception::class)
    abstract fun onDataComplete(adObj: OpenXAD?)

    override fun onAdDataComplete() {
        onDataComplete(opxAd)
    }

    fun startLoadOpx(zoneId: String, stockCode: String) {
        startLoadOpxData(zoneId, AdType.unkown, stockCode)
    }

    // a controller that keeps an ad web view blanks it here, keeping the view for the next ad
    open fun cleanWebViewWithoutDestroy() {}
}
