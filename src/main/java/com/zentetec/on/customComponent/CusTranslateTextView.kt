/*
 * Every setText, including text set from XML during construction, is passed through
 * App.instance.translate and then getHtmlTextWithTranslate before it is shown.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.zentetec.on.core.App

class CusTranslateTextView : TextView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * A null text becomes the string "null" through toString. A null translation throws
     * NullPointerException at the non-null assertion.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        val translateText = App.instance.translate(text.toString())
        super.setText(App.instance.getHtmlTextWithTranslate(translateText!!), type)
    }
}
