/*
 * Shows a text-link ad built from an OpenXAD's HTML template in a given frame. The constructor
 * inflates a text container. loadAd optionally URL-decodes the template and passes it through
 * WebViewHelper.removeBeaconLogUrl. It then puts the result in the text view with a TextMovement
 * handler and the current font size, and adds the container to the frame.
 */
package com.zentetec.on.adControllerWithKotlin

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.utilities.WebViewHelper
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.FontSizeManager
import com.zentetec.on.utilities.TextMovement
import java.net.URLDecoder

class TextAdController(context: Context, rootView: FrameLayout, adType: OpxAdController.AdType, val adObj: OpenXAD, val onAdLoaded: ((isSuccess: Boolean) -> Unit)?): AdViewController(context, rootView, adType) {

    private lateinit var textAdContainer: FrameLayout
    private lateinit var textAdTextView: CusTranslateTextView

    init {
        textAdContainer = LayoutInflater.from(context).inflate(R.layout.layout_text_link_ad, null) as FrameLayout
        textAdTextView = textAdContainer.findViewById(R.id.detailText)
    }

    override fun release() {
        super.release()
    }

    override fun loadAd() {
        CLog.d("new_ad_test", "TextAdController loadAd()")
        release()

        var tmplate = adObj.ad.htmltemplate
        var decodeRequire = adObj.ad.target
        // The template is decoded only when target's third colon-separated field is "en", e.g.
        // "x:y:en" is decoded but "x:en" is not.
        var decodeRequireObj = decodeRequire.split(":")
        if (decodeRequireObj.size > 2) {
            if (decodeRequireObj[2] == "en") {
                tmplate = URLDecoder.decode(tmplate, "UTF-8")
            }
        }

        tmplate = WebViewHelper.removeBeaconLogUrl(tmplate)

        textAdTextView.movementMethod = TextMovement(context)
        textAdTextView.text = tmplate

        setTextFontSize()

        // UI
        var lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER

        // The container fills the frame's width and wraps the height of its text.
        rootView.addView(textAdContainer, lp)
    }

    /**
     * Reads fontSize_2 on every call, so calling it again later applies a changed setting.
     */
    fun setTextFontSize() {
        // The size is one below fontSize_2, e.g. 16 gives 15sp.
        textAdTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, (FontSizeManager.instance.fontSize_2-1).toFloat())
    }
}
