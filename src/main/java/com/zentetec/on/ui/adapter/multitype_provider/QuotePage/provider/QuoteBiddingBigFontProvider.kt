/*
 * Large-font variant of the bidding row that reuses QuoteBiddingProvider's binding. It swaps in a
 * large-font layout and large-font tag string lists for the opening, closing and marketing phases.
 * After each phase's inherited bind fills the texts, it shrinks three value views until their text
 * fits a fixed share of the screen width. The inherited bind must run before the resize, because
 * the resize measures the text that bind has just set.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteBidding

/**
 * Overrides only the layout, the three tag-resource lists and the holder; everything else comes
 * from QuoteBiddingProvider.
 */
class QuoteBiddingBigFontProvider : QuoteBiddingProvider() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteBiddingViewHolder {
        val view = inflater.inflate(R.layout.item_quote_bidding_big_font, parent, false)
        // Returns this class's inner holder, so the overridden phase binds with resizing are the
        // ones that run.
        return QuoteBiddingViewHolder(view)
    }

    /**
     * The opening phase uses two tags, the closing phase six and the marketing phase four.
     */
    override fun openingTagListRes(): Array<Int> = arrayOf(
        R.string.quote_bidding_iep_large,
        R.string.quote_bidding_iev_large
    )

    override fun closingTagListRes(): Array<Int> = arrayOf(
        R.string.quote_bidding_iep_large,
        R.string.quote_bidding_iev_large,
        R.string.quote_bidding_reference_price,
        R.string.quote_bidding_up_low_price_large,
        R.string.quote_bidding_direction_large,
        R.string.quote_bidding_quantity_large
    )

    override fun marketingTagListRes(): Array<Int> = arrayOf(
        R.string.quote_bidding_reference_price,
        R.string.quote_bidding_up_low_price_large,
        R.string.quote_cooling_start_large,
        R.string.quote_cooling_end_large,
    )


    /**
     * Each phase override calls super first, so the texts are in place before resizeTextView
     * measures them.
     */
    inner class QuoteBiddingViewHolder(view: View) : QuoteBiddingProvider.QuoteBiddingViewHolder(view) {

        override fun openingBind(item: QuoteBidding) {
            super.openingBind(item)
            resizeTextView()
        }

        override fun closingBind(item: QuoteBidding) {
            super.closingBind(item)
            resizeTextView()
        }

        override fun marketingBing(item: QuoteBidding) {
            super.marketingBing(item)
            resizeTextView()
        }

        // Each loop starts at the full large dimension size in pixels and lowers it by 1px per
        // pass. It stops once the measured text fits the width or after 15 sizes, so the smallest
        // is the base size minus 14. For example, with a 48px base, 1080px screen and 4dp = 12px,
        // the first bound is 378 − 12 = 366px. Because it is a do-while, the full size is always
        // set again first, which undoes any shrinking left on a recycled holder.
        fun resizeTextView() {

            // 容器宽度
            var width = App.instance.screenWidth * 0.35
            // Takes 4dp off the 35% share before it is used as the fit limit.
            width -= App.instance.dpToPx(4f)

            var i = 0
            do {
                layer2Text2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.quote_bidding_price_value_text_size_large)
                        .toFloat() - i++
                )
            } while (App.instance.measureTextWidth(
                    layer2Text2, layer2Text2.text.toString()
                ) > width
                && i < 15
            )

            // 容器宽度
            width = App.instance.screenWidth * 0.19
            width -= App.instance.dpToPx(4f)

            // The 19% width, less 4dp, applies to layer1Text1 here and is reused unchanged for
            // layer2Text1 below.
            i = 0
            do {
                layer1Text1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.quote_bidding_price_value_text_size_large)
                        .toFloat() - i++
                )
            } while (App.instance.measureTextWidth(
                    layer1Text1, layer1Text1.text.toString()
                ) > width
                && i < 15
            )

            // Only the counter is reset, so layer2Text1 is measured against the same 19% bound as
            // layer1Text1.
            i = 0
            do {
                layer2Text1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.quote_bidding_price_value_text_size_large)
                        .toFloat() - i++
                )
            } while (App.instance.measureTextWidth(
                    layer2Text1, layer2Text1.text.toString()
                ) > width
                && i < 15
            )
        }

    }

}
