/*
 * Keeps this pager from taking horizontal drags that a child should handle. It does this by
 * overriding the per-child scroll check the pager uses before it starts a swipe.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar

class CusViewPager: BaseViewPager {
    constructor(context: Context?) : this(context,null)
    constructor(context: Context?,attributeSet: AttributeSet?) :super(context!!,attributeSet)


    /**
     * A true result leaves the drag to the child. A CusWebView answers for itself at the touch
     * point. A plain WebView never blocks paging, and a SeekBar always does.
     */
    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return when (v) {
            is CusWebView -> {
                return v.canScrollHor(x.toFloat(),y)
            }
            is WebView -> {
                false
            }
            is SeekBar -> {
                true
            }
            else -> {
                return super.canScroll(v, checkV, dx, x, y)
            }
        }

    }
}
