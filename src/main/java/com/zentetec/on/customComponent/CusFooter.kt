/*
 * Inflates cus_footer as its only child. setFooterText walks the config with null-safe calls, so a
 * missing config, remote setting or footer type evaluates to null without throwing.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zentetec.on.R
import com.zentetec.on.data.config.BasicConfigIns

class CusFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cus_footer, this, false))
    }

    fun setFooterText(type: Int) {
        // Only reads the configured footer type; the value is not used.
        BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type
    }
}
