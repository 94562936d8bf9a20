package com.zentetec.on.adController

/**
 * What an ad banner controller reports: the ad loaded or failed, and the colour of a house ad's
 * background (with whether it needs padding).
 */
interface OpenXAdListener {
    fun onAdSuccess()
    fun onAdFail()
    fun onColorChanged(color: String, needPadding: Boolean)
}
