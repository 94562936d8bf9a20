/*
 * Wraps the cus_expandable_view layout and fills its synthetic view properties from outside
 * callers. enablePaddingView switches between a colored spacer and the expandable content.
 * setChatdata hands chart data to the embedded cusChartView. setTechnicalData writes the
 * prediction labels and percentages and colors the up and down blocks.
 */
package com.zentetec.on.customComponent

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.ChartD1Data

import kotlinx.android.synthetic.main.cus_expandable_view.view.*

class CusExpandableView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with attachToRoot false and then calling addView makes the layout this frame's
        // single child.
        addView(LayoutInflater.from(context).inflate(R.layout.cus_expandable_view, this, false))
    }

    @SuppressLint("SetTextI18n")
    fun enablePaddingView(enable:Boolean,color: Int) {
        // The spacer and the expand view are always shown one at a time. The color is applied only
        // when the spacer is enabled.
        if(enable){
            paddingView.setBackgroundColor(color)
            paddingView.visibility = VISIBLE
            expandView.visibility = GONE
        }
        else{
            paddingView.visibility = GONE
            expandView.visibility = VISIBLE
        }
    }

    fun setChatdata(data: ChartD1Data){
        cusChartView.setChartData(data)
    }

    @SuppressLint("SetTextI18n")
    fun setTechnicalData(upPctText: String,downPctText:String){
        // Labels are reset from string resources on every call, so only the two percentage strings
        // vary.
        label_technical_18.text = context.getString(R.string.technical_18)
        label_next_day_prediction.text = context.getString(R.string.next_day_prediction)
        upText.text = context.getString(R.string.up_text)
        downText.text = context.getString(R.string.down_text)
        upPct.text = upPctText
        downPct.text = downPctText
        // getPriceTextColor returns a color resource id. "1" and "-1" select the rising and
        // falling price colors for the two blocks.
        layout_up.setBackgroundColor(ContextCompat.getColor(context,
            FormatFactory.getPriceTextColor("1")
        ))
        layout_down.setBackgroundColor(ContextCompat.getColor(context,
            FormatFactory.getPriceTextColor("-1")
        ))

    }
}
