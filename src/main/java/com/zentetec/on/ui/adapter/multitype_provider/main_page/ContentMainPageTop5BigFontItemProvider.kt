/*
 * Shows a top-5 stock row in larger fonts by reusing the parent provider's binding and click
 * callback with a big-font layout. After the texts are filled in, the name and high/low labels
 * shrink together, and the percent change label shrinks on its own, until each fits its share of
 * the screen width.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.Top20StockData

class ContentMainPageTop5BigFontItemProvider(onItemClick:(String)-> Unit): ContentMainPageTop5ItemProvider(onItemClick) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_main_page_top_20_item_big_font, parent, false)
        return ViewHolder(root)
    }
    inner class ViewHolder(view: View):ContentMainPageTop5ItemProvider.ViewHolder(view) {
        override fun setData(item: Top20StockData.top20Data) {
            // The parent must set the texts first, because the widths measured below depend on
            // them.
            super.setData(item)
            // Shrink the text one pixel at a time (at most 15 steps) until it fits its share of the screen width
            var tooWide: Boolean
            var textSizeS = 0
            while (true) {
                stockName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_5_item_stock_name_text_size_large)
                        .toFloat() - textSizeS
                )
                highAndLow.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_5_item_stock_high_low_text_size_large)
                        .toFloat() - textSizeS
                )
                // The name and high/low labels are measured together against 73% of the screen
                // minus 20dp. For example, a 1080 px screen at 3x density gives 788.4 - 60 = 728.4
                // px.
                tooWide =
                    App.instance.measureTextWidth(stockName, stockName.text.toString()) +
                            App.instance.measureTextWidth(highAndLow, highAndLow.text.toString()) >
                            App.instance.screenWidth * 0.73 - App.instance.dpToPx(20f)
                // The counter rises only while the text is too wide. Sizes from the base down to
                // the base minus 14 px are tried, and the last one is kept even if it still
                // overflows.
                if (!(tooWide && ++textSizeS < 15))
                    break
            }
            var textSizeP = 0
            while (true) {
                pctChange.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.top_5_item_stock_pct_price_change_text_size_large)
                        .toFloat() - textSizeP
                )

                tooWide =
                    App.instance.measureTextWidth(pctChange, pctChange.text.toString()) > App.instance.screenWidth * 0.27 - App.instance.dpToPx(15f)
                if (!(tooWide && ++textSizeP < 15))
                    break
            }
        }
    }
}
