/*
 * Wraps a SpannableString and applies the relative-size and colour spans described by SpansStatus
 * builders. The method returns the manager for chaining, and formattedSs is read afterwards.
 */
package com.zentetec.on.utilities

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

class SpannableManager(sample: String) {

    var formattedSs: SpannableString = SpannableString(sample)
        private set

    fun setSpansStatus(vararg args: SpansStatus): SpannableManager {
        for (ss in args) {
            // The -999999 sentinel from SpansStatus means that attribute is skipped; a size of
            // 1.5f draws the range at 150%.
            if (ss.size != -999999f) {
                val sizeSpan = RelativeSizeSpan(ss.size)
                // start and end must lie within the sample text; spans accumulate across calls and
                // are never removed.
                formattedSs.setSpan(sizeSpan, ss.start, ss.end, 0)
            }
            if (ss.color != -999999) {
                formattedSs.setSpan(ForegroundColorSpan(ss.color), ss.start, ss.end, 0)
            }
        }
        return this
    }
}
