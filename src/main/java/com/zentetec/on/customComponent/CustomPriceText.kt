/*
 * Shows a price with a coloured change arrow. The init block inflates the layout once, and
 * setPriceText then fills the price text and picks the colour and icon from the change string
 * through FormatFactory.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory

class CustomPriceText @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr){
    init{
        addView(LayoutInflater.from(context).inflate(R.layout.custom_price_textview,this,false))
    }

    /**
     * The text is always set. When either argument is "-", the colour and arrow are left as an
     * earlier call or the layout set them.
     */
    fun setPriceText(priceTxt:String,change:String){
        findViewById<CusTranslateTextView>(R.id.price).text= priceTxt
        if(priceTxt!="-"&&change!="-"){
            findViewById<CusTranslateTextView>(R.id.price).setTextColor(ContextCompat.getColor(context, FormatFactory.getPriceTextColor(change)))
            findViewById<ImageView>(R.id.arrow).setImageDrawable(ContextCompat.getDrawable(context, FormatFactory.getPriceChangeIcon(change)))
        }
    }
}
