/*
 * Inflates a larger-font version of the high/low stock row and, after the inherited binding fills
 * in the texts, shrinks the fonts so the row fits the screen width. The name and high/low texts
 * share 73% of the screen width and the percentage change gets the remaining 27%, each minus some
 * padding. Each group is fitted in its own loop.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.HighLowData

class HighLowBigFontViewProvider(
    expandAction: ((Int) -> Unit),
    onItemClick: ((String) -> Unit)
) : HighLowViewProvider(expandAction, onItemClick) {

    /**
     * Inflated without attaching, so the list can attach the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HighLowViewHolder {
        val view =
            inflater.inflate(R.layout.top_20_stock_item_big_font, parent, false)
        return HighLowViewHolder(view)
    }

    inner class HighLowViewHolder(view: View) :
        HighLowViewProvider.HighLowViewHolder(view) {
        override fun bind(item: HighLowData.StockBean) {
            // Must run first, because the fitting below measures the text that the base bind
            // writes.
            super.bind(item)
            // Shrink the text one pixel at a time (at most 15 steps) until it fits its share of the screen
            var autoSizeReduce = 0
            // The do-while always resets both views to their full large size first, so a recycled
            // row never keeps an earlier shrink.
            do {
                stockName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_stock_name_text_size_large)
                        .toFloat() - autoSizeReduce
                )
                highAndLow.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_high_low_text_size_large) - autoSizeReduce.toFloat()
                )
                // Both views shrink by the same amount and are judged by their combined width.
                val textWidth = App.getInstance()
                    .measureTextWidth(stockName, stockName.text.toString()) +
                    App.getInstance()
                        .measureTextWidth(highAndLow, highAndLow.text.toString())
                // On a 1000 px wide screen, the limit is 730 px minus dpToPx(20).
                val maxWidth = App.getInstance().screenWidth * 0.73 - App.getInstance().dpToPx(
                    20f
                )
                // The counter grows after measuring, so the smallest size applied is base minus 14
                // px, and text still too wide stays at that size.
                autoSizeReduce++
            } while (textWidth > maxWidth && autoSizeReduce < 15)

            // Reset so the percentage starts from its own full size, whatever the first loop
            // reached.
            autoSizeReduce = 0
            do {
                pctChange.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_20_item_price_change_pct_text_size_large)
                        .toFloat() - autoSizeReduce
                )
                val textWidth = App.getInstance().measureTextWidth(pctChange, pctChange.text.toString())
                // The 0.27 share plus the 0.73 share above covers the whole screen width.
                val maxWidth = App.getInstance()
                    .screenWidth * 0.27 - App.getInstance().dpToPx(
                    15f
                )
                autoSizeReduce++
            } while (textWidth > maxWidth && autoSizeReduce < 15)
        }
    }
}
