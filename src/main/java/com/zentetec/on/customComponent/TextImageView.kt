package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text with an icon beside it (a bottom menu button): setDrawablesSize gives the compound
 * drawables one icon size after they are set.
 */
class TextImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    fun setDrawablesSize() {
        val size = (24 * resources.displayMetrics.density).toInt()
        val drawables = compoundDrawables
        drawables.forEach { it?.setBounds(0, 0, size, size) }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
