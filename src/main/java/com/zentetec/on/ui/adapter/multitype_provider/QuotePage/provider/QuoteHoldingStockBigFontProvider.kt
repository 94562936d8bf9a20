/*
 * Subclasses the holding-stock provider to use a large-font layout, with its own holder. That
 * holder's binding step runs the parent binding first. It then fits four value fields to widths
 * computed from the screen.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteHoldingStock
import com.zentetec.on.utilities.ResizeTextHelper

class QuoteHoldingStockBigFontProvider : QuoteHoldingStockProvider() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteHoldingStockViewHolder {
        val root = inflater.inflate(R.layout.item_quote_holding_stock_big_font, parent, false)
        return QuoteHoldingStockViewHolder(root)
    }

    inner class QuoteHoldingStockViewHolder(view: View) :
        QuoteHoldingStockProvider.QuoteHoldingStockViewHolder(view) {

        override fun marketingBing(item: QuoteHoldingStock) {
            // The resize calls come after the parent binding, so they act on the state it leaves
            // in the views.
            super.marketingBing(item)

            val leftValueTextWidth = getLeftValueTextWidth()
            // The same large dimension is passed for all four fields; only the width differs
            // between the two columns.
            val textSize: Float = itemView.context.resources.getDimensionPixelSize(R.dimen.quote_holding_price_value_text_size_large).toFloat()
            ResizeTextHelper.resizeTextSize(txtHeldAmount, textSize, leftValueTextWidth)
            ResizeTextHelper.resizeTextSize(txtCost, textSize, leftValueTextWidth)

            val rightValueTextWidth = getRightValueTextWidth()
            ResizeTextHelper.resizeTextSize(txtAverageInPrice, textSize, rightValueTextWidth)
            ResizeTextHelper.resizeTextSize(txtEarn, textSize, rightValueTextWidth)
        }

        override fun getLeftValueTextWidth(): Double {
            // The left column gets 32% of the screen width minus 5dp. On a 1080-pixel-wide screen
            // that is 345.6 pixels less 5dp in pixels, while the right column below gets 30%, or
            // 324 pixels less the same amount.
            return App.instance.screenWidth * 0.32 - App.instance.dpToPx(5f)
        }

        override fun getRightValueTextWidth(): Double {
            return App.instance.screenWidth * 0.30 - App.instance.dpToPx(5f)
        }
    }
}
