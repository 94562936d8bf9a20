/*
 * Binds the current-price row in a larger font, reusing the base binder's view lookups and
 * formatting and then shrinking each value to fit. The value texts are set first by the base bind.
 * Each value's size is then capped at a large-font dimension and reduced until it fits the width
 * left beside its label. For example, on a 1080px screen with a 200px label and 18dp = 54px at
 * density 3, the opening row gets 1080 × 0.44 − 200 − 54 = 221.2px.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteCurrentPrice
import com.zentetec.on.utilities.ResizeTextHelper

class QuoteCurrentPriceBigFontProvider(decimalPlaces: Int=3) : QuoteCurrentPriceProvider(decimalPlaces) {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteCurrentPriceViewHolder {
        // Only the layout differs from the base binder; the holder subclass below finds the same
        // view ids, so this layout must contain every non-null view the base bind touches.
        val view = inflater.inflate(R.layout.item_quote_cp_big_font, parent, false)
        return QuoteCurrentPriceViewHolder(view)
    }

    inner class QuoteCurrentPriceViewHolder(view: View) : QuoteCurrentPriceProvider.QuoteCurrentPriceViewHolder(view) {

        override fun bind(item: QuoteCurrentPrice) {
            // Must run first: it sets the label and value texts that the width measurement and
            // resizing below read.
            super.bind(item)
            // Shrink each value so it fits in its row beside the label
            val availableWidthOpeningRow = (App.getInstance().screenWidth* 0.44) - App.getInstance().measureTextWidth(label_quote_opening, label_quote_opening.text.toString()) - App.getInstance().dpToPx(18f)
            // One cap is shared by all six values, so a value that already fits stays at this
            // size.
            val maxTextSize = itemView.context.resources.getDimensionPixelSize(R.dimen.quote_current_price_value_text_size_large).toFloat()
            ResizeTextHelper.resizeTextSize(opening, maxTextSize, availableWidthOpeningRow)
            ResizeTextHelper.resizeTextSize(dyh, maxTextSize, availableWidthOpeningRow)
            ResizeTextHelper.resizeTextSize(dyl, maxTextSize, availableWidthOpeningRow)

            // The current-price, turnover and volume row gets 52% of the screen, against 44% for
            // the opening row, and again subtracts its own label and an 18dp margin.
            val availableWidthCPRow = (App.getInstance().screenWidth* 0.52) - App.getInstance().measureTextWidth(label_quote_CP, label_quote_CP.text.toString()) - App.getInstance().dpToPx(18f)
            ResizeTextHelper.resizeTextSize(cp, maxTextSize, availableWidthCPRow)
            ResizeTextHelper.resizeTextSize(turnover, maxTextSize, availableWidthCPRow)
            ResizeTextHelper.resizeTextSize(volume, maxTextSize, availableWidthCPRow)
        }
    }
}
