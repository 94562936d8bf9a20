/*
 * Reuses Top20ViewProvider's rows with a large-font layout. After the parent's bind fills the
 * texts, it shrinks the stock name, high/low and percentage change one pixel at a time until each
 * fits its share of the screen width.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.Top20StockData

/**
 * Both callbacks are passed to the parent unchanged.
 */
class Top20BigFontViewProvider(expandAction: (Int) -> Unit, onItemSelect: (String) -> Unit)
    : Top20ViewProvider(expandAction, onItemSelect) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Top20ViewHolder {
        val view = inflater.inflate(R.layout.top_20_stock_item_big_font, parent, false)
        return Top20ViewHolder(view)
    }

    inner class Top20ViewHolder(view: View) : Top20ViewProvider.Top20ViewHolder(view) {

        override fun bind(item: Top20StockData.top20Data) {
            super.bind(item)

            // The sizes are read in pixels on every bind, so each loop restarts from full size
            // even when a recycled holder still carries a reduced size.
            val stockNameFont = itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_stock_name_text_size_large)
            val highAndLowFont = itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_high_low_text_size_large)
            val changePctFont = itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_price_change_pct_text_size_large)

            //Shrink stock name and high/low by one pixel per step until they fit on a single line
            for (decreaseX in 0..14) {
                stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, stockNameFont.toFloat() - decreaseX)

                highAndLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, highAndLowFont.toFloat() - decreaseX)

                // The name and high/low widths are summed and compared with 73% of screen width
                // minus 20dp. The first decrement that fits stops the loop. If none fits, both
                // stay 14px smaller than the base size.
                val textWidth = App.instance.measureTextWidth(stockName, stockName.text.toString()) + App.instance.measureTextWidth(highAndLow, highAndLow.text.toString())
                val totalSize = (App.instance.screenWidth * 0.73) - App.instance.dpToPx(20f)

                if (textWidth > totalSize) {
                    continue
                } else {
                    break
                }
            }

            //Shrink pctChange the same way
            for (decreaseX in 0..14) {
                pctChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, changePctFont.toFloat() - decreaseX)
                val textWidth = App.instance.measureTextWidth(pctChange, pctChange.text.toString())

                // The percentage gets the remaining 27% of screen width minus 15dp. At most 14px
                // are taken off, as in the loop above.
                val totalSize = (App.instance.screenWidth * 0.27) - App.instance.dpToPx(15f)

                if (textWidth > totalSize) {
                    continue
                } else {
                    break
                }
            }
        }
    }
}
