/*
 * Shrinks a TextView's text one pixel at a time from a starting size until its measured width
 * fits, stopping after reduceCount attempts even if it still does not fit. The two methods differ
 * only in the width limit they compare against.
 */
package com.zentetec.on.utilities

import android.util.TypedValue
import android.widget.TextView
import com.zentetec.on.core.App

class ResizeTextHelper {
    companion object {

        /**
         * With maxTextSizePx 30 and reduceCount 20, sizes 30 down to 11 are tried, and 11 is kept
         * even if too wide; the do-while sets the size at least once, even when reduceCount is 0.
         */
        fun resizeTextSize(textView: TextView, maxTextSizePx: Float, maxWidthPx: Double, reduceCount: Int = 20) {
            var i = 0
            var currentTextWidth = 0
            do {
                   textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSizePx - i)
                   currentTextWidth = App.instance.measureTextWidth(textView, textView.text.toString())
                   i++
            } while (currentTextWidth > maxWidthPx && i < reduceCount )
        }

        fun resizeTextSizeRelative(textView: TextView, target: Float, reduceCount: Int = 20) {
            var i = 0
            var currentTextWidth = 0
            do {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, target - i)
                currentTextWidth = App.instance.measureTextWidth(textView, textView.text.toString())
                i++
            } while (currentTextWidth > textView.width && i < reduceCount )
        }
    }
}
