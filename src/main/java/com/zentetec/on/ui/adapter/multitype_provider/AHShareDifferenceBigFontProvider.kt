/*
 * Shows the AH share row in a larger-font layout. After the base bind fills the fields, it passes
 * the four value fields to ResizeTextHelper. The large dimension is the starting size, and the
 * limit is the width left beside each field's label. The left column allows 48% of the screen
 * width and the right column 50%, each minus its label's measured width and 15 dp.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.AHShareData
import com.zentetec.on.utilities.ResizeTextHelper

open class AHShareDifferenceBigFontProvider(onItemClick: (String) -> Unit): AHShareDifferenceProvider(
    onItemClick) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AHShareDifferenceViewHolder {
        val root = inflater.inflate(R.layout.item_ah_share_difference_big_font, parent, false)
        return AHShareDifferenceViewHolder(root)
    }

    /**
     * Extends the base holder, so every field and the whole base bind are reused, and only the
     * sizing step is added.
     */
    inner class AHShareDifferenceViewHolder(view: View) : AHShareDifferenceProvider.AHShareDifferenceViewHolder(view) {
        override fun bind(item: AHShareData.Member) {
            super.bind(item)
            //leftPrice
            var maxWidth = App.instance.screenWidth * 0.48 - App.instance.measureTextWidth(labelPrice, labelPrice.text.toString()) -
                    App.instance.dpToPx(15f)
            val fontSize = itemView.context.resources.getDimensionPixelSize(R.dimen.ah_share_difference_value_text_size_large).toFloat()
            // The price and the difference share the same start size and limit, because they sit
            // in the same column.
            ResizeTextHelper.resizeTextSize(leftPrice, fontSize, maxWidth)
            ResizeTextHelper.resizeTextSize(differnece, fontSize, maxWidth)

            //priceRmb
            maxWidth = App.instance.screenWidth * 0.5 - App.instance.measureTextWidth(labelPriceRMB, labelPriceRMB.text.toString()) -
                    App.instance.dpToPx(15f)
            ResizeTextHelper.resizeTextSize(priceRmb, fontSize, maxWidth)
            ResizeTextHelper.resizeTextSize(differencePct, fontSize, maxWidth)
        }
    }
}
