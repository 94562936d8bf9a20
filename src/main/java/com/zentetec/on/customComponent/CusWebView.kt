package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView

/**
 * The app's web view for house ads and pages: the ad web view (nested scrolling, hardware
 * layer, horizontal scrolling inside the middle band).
 */
class CusWebView : CusAdWebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
