/*
 * Reuses WorldIndexProvider's binding but inflates the big-font row layout. After the base bind it
 * shrinks the pct_change and change text until each fits a width limit.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.WorldStockIndex
import on.racing.com.horseboss.extensions.inflate

open class WorldIndexBigFontProvider : WorldIndexProvider() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        val v = parent.inflate(R.layout.item_world_stock_index_big_font, false)

        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : WorldIndexProvider.ViewHolder(view) {
        override fun bind(item: WorldStockIndex.Item) {
            super.bind(item)
            // Each loop starts from the full dimension size and reduces it by 1px per pass, for at
            // most 15 passes, so the smallest size is base - 14px. For example, if the base is
            // 40px and the text first fits at 37px, passes set 40, 39, 38 and 37, then the loop
            // stops. Restarting from the full size on every bind undoes any shrink from a previous
            // item.
            var recal = 0
            do {
                pct_change.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (itemView.context.resources.getDimensionPixelSize(R.dimen.stock_index_price_change_pct_text_size_large) - recal)
                                .toFloat())
                val txtWidth = App.instance.measureTextWidth(pct_change, pct_change.text.toString())
                // The width limit is 28% of the screen width minus 15dp in pixels. On a 1080px
                // screen that is 302.4px minus the pixel value of 15dp.
                val rtnConstraint = App.instance.screenWidth * 0.28 - App.instance.dpToPx(15f)
                recal++
            } while (txtWidth > rtnConstraint && recal < 15)

            // change gets its own counter and base dimension, independent of the pct_change
            // result.
            recal = 0
            do {
                change.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (itemView.context.resources.getDimensionPixelSize(R.dimen.stock_index_price_change_text_size_large) - recal)
                                .toFloat())
                val changeWidth = App.instance.measureTextWidth(change, change.text.toString())
                val changeConstraint = App.instance.screenWidth * 0.28 - App.instance.dpToPx(15f)
                recal++
            } while (changeWidth > changeConstraint && recal < 15)

        }

    }

}
