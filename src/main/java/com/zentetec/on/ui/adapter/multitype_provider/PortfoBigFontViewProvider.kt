/*
 * Provides the large-font variant of the portfolio stock row, reusing PortfoViewProvider's binding
 * with a bigger layout. After the base setData fills the views, the holder shrinks the name and
 * high/low texts together until they fit about 73% of the screen width. It then passes the
 * percentage change and two groups of value fields to ResizeTextHelper, with widths derived from
 * the screen width and the matching label. isTextWithinLength is overridden so it measures with
 * the large text size dimensions this layout uses.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.PortfoStock
import com.zentetec.on.utilities.ResizeTextHelper

@SuppressLint("SetTextI18n")
class PortfoBigFontViewProvider(
    expandAction: (Int) -> Unit,
    deleteOnClick: (Int, String, String) -> Unit,
) : PortfoViewProvider(expandAction, deleteOnClick) {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_portfo_big_font, parent, false))
    }

    /**
     * Available width is half the screen minus additionOffset minus the label's width at the large
     * label size. The value's width at the large value size must not exceed it; for example, a
     * 1080 px screen, an offset of 40 and a 200 px label leave 300 px.
     */
    override fun isTextWithinLength(
        labelTextView: TextView,
        textView: TextView,
        additionOffset: Int
    ): Boolean {
        val availableLength =
            App.getInstance().screenWidth * 0.5 - additionOffset - App.getInstance()
                .measureTextWidth(
                    labelTextView.text.toString(),
                    R.dimen.portfo_stock_label_text_size_large
                )
        val measureTranslated = App.getInstance().measureTextWidth(
            textView.text.toString(),
            R.dimen.portfo_stock_value_text_size_large
        )

        return measureTranslated <= availableLength
    }

    inner class ViewHolder(view: View) : PortfoViewProvider.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        override fun setData(position: Int, item: PortfoStock) {
            super.setData(position, item)
            // Shrink name and high/low text one pixel at a time until both fit, at most 15 steps
            val nameAndHighLowLength =
                App.getInstance().screenWidth * 0.73 - App.getInstance().dpToPx(20f)
            var nameReduceValue = 0
            var isTextWithinLength: Boolean
            // Each pass restarts from the dimension value, so a recycled row never keeps a smaller
            // size from an earlier bind. The reduction is applied before measuring, so the first
            // pass checks full size. The last possible pass uses the size minus 14 px, which is
            // kept even if the texts still overflow.
            do {
                txtStockName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.portfo_stock_name_text_size_large)
                        .toFloat() - nameReduceValue
                )
                txtStockHighLow.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.portfo_stock_high_low_text_size_large)
                        .toFloat() - nameReduceValue
                )
                isTextWithinLength = (App.getInstance().measureTextWidth(
                    txtStockName,
                    txtStockName.text.toString()
                )
                        + App.getInstance().measureTextWidth(
                    txtStockHighLow,
                    txtStockHighLow.text.toString()
                )) <= nameAndHighLowLength
                nameReduceValue += 1
            } while (!isTextWithinLength && nameReduceValue < 15)

            // The percentage change gets the remaining 27% of the width less 15 dp, starting from
            // its own large dimension.
            val percentageLength =
                App.getInstance().screenWidth * 0.27 - App.getInstance().dpToPx(15f)
            val sizeForPercentage = itemView.context.resources.getDimensionPixelSize(
                R.dimen.portfo_stock_price_change_pct_text_size_large
            ).toFloat()
            ResizeTextHelper.resizeTextSize(
                txtStockPctPriceChange,
                sizeForPercentage,
                percentageLength
            )

            // One width, half the screen less 15 dp less the average price label's width, is
            // shared by cost, held amount and average price, all starting from the large value
            // size.
            val amountLength = ((App.getInstance().screenWidth) * 0.5 - App.getInstance()
                    .dpToPx(15f)) - (App.getInstance().measureTextWidth(
                labelAveragePrice,
                labelAveragePrice.text.toString()
            ))

            val textSize =
                itemView.context.resources.getDimensionPixelSize(R.dimen.portfo_stock_value_text_size_large)

            ResizeTextHelper.resizeTextSize(
                txtCost,
                textSize.toFloat(),
                amountLength
            )
            ResizeTextHelper.resizeTextSize(
                txtHeldAmount,
                textSize.toFloat(),
                amountLength
            )
            ResizeTextHelper.resizeTextSize(
                txtAveragePrice,
                textSize.toFloat(),
                amountLength
            )


            // Earn, earn percentage and held value follow the same scheme, but the label width
            // subtracted here is labelEarnPct's.
            val valueLength = ((App.getInstance().screenWidth) * 0.5 - App.getInstance()
                .dpToPx(15f)) - (App.getInstance().measureTextWidth(
                labelEarnPct,
                labelEarnPct.text.toString()
            ))

            val earnTextSize =
                itemView.context.resources.getDimensionPixelSize(R.dimen.portfo_stock_value_text_size_large)
            ResizeTextHelper.resizeTextSize(txtEarn, earnTextSize.toFloat(), valueLength)
            ResizeTextHelper.resizeTextSize(
                txtEarnPct,
                earnTextSize.toFloat(),
                valueLength
            )
            ResizeTextHelper.resizeTextSize(
                txtHeldValue,
                earnTextSize.toFloat(),
                valueLength
            )

        }

    }

}
