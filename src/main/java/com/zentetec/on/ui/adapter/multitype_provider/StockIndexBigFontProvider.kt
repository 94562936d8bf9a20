/*
 * Reuses the stock index row binding with a large-font layout. After the base bind, the
 * percentage-change and change texts are each shrunk one pixel at a time until they fit a share of
 * the screen width. Each text stops after at most 15 sizes.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.StockIndexData

class StockIndexBigFontProvider(_location: String,
                                expandAction: (Int) -> Unit):
    StockIndexProvider(_location, expandAction) {

    /**
     * Overrides bind so the font fitting runs after the parent has set the texts.
     */
    inner class StockIndexViewHolder(view: View) : StockIndexProvider.StockIndexViewHolder(view) {
        override fun bind(item: StockIndexData) {
            super.bind(item)

            // Because this is a do-while loop, the large size is always applied first. Each pass
            // then drops one pixel until the text width is at most 27% of the screen width minus
            // 15 dp, or 15 sizes have been tried, ending at most 14 px below the start.
            var i = 0
            do {
                pct_change.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (itemView.context.resources.getDimensionPixelSize(R.dimen.stock_index_price_change_pct_text_size_large) - i).toFloat()
                )
                i++
            } while (App.instance.measureTextWidth(pct_change, pct_change.text.toString()) > App.instance.screenWidth * .27 - App.instance.dpToPx(15f) && i < 15)

            // Same fitting for the change text, but the limit is 28% of the screen width.
            var i1 = 0
            do {
                change.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (itemView.context.resources.getDimensionPixelSize(R.dimen.stock_index_price_change_text_size_large) - i1).toFloat()
                )
                i1++
            } while (App.instance.measureTextWidth(change, change.text.toString()) > App.instance.screenWidth * .28 - App.instance.dpToPx(15f) && i1 < 15)
        }
    }

    /**
     * Inflating the big-font layout and returning this subclass's holder is what makes the
     * font-fitting bind run.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StockIndexViewHolder {
        val view = inflater.inflate(R.layout.item_stock_index_big_font, parent, false)
        return StockIndexViewHolder(view)
    }
}
