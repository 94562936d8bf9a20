/*
 * Fills one holding-stock row with the held amount, average in price, cost and earn, and colours
 * cost and earn with the item's colour resource. Each value is first set in its normal format and
 * then measured against its column width. A value that is too wide is replaced once with a shorter
 * format that keeps 3 decimals and rounds down. The held-amount label switches to its large
 * variant when the normal label text is wider than 17% of the screen. The width checks run after
 * the first texts are set, because they measure whatever text the views hold at that moment.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteHoldingStock

import java.math.RoundingMode

import me.drakeet.multitype.ItemViewBinder

open class QuoteHoldingStockProvider :
    ItemViewBinder<QuoteHoldingStock, QuoteHoldingStockProvider.QuoteHoldingStockViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteHoldingStockViewHolder {
        val view = inflater.inflate(R.layout.item_quote_holding_stock, parent, false)

        return QuoteHoldingStockViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteHoldingStockViewHolder, item: QuoteHoldingStock) {
        holder.marketingBing(item)
    }

    /**
     * The holder and its width methods are open, so a subclass can change the column limits and
     * still reuse this binding.
     */
    open inner class QuoteHoldingStockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtHeldAmount = itemView.findViewById<CusTranslateTextView>(R.id.txtHeldAmount)
        val txtAverageInPrice = itemView.findViewById<CusTranslateTextView>(R.id.txtAverageInPrice)
        val txtCost = itemView.findViewById<CusTranslateTextView>(R.id.txtCost)
        val txtEarn = itemView.findViewById<CusTranslateTextView>(R.id.txtEarn)
        // May be missing in some layout variants
        val labelHeldAmount = itemView.findViewById<CusTranslateTextView>(R.id.labelHeldAmount)

        open fun marketingBing(item: QuoteHoldingStock) {
            // The held amount is shown with the portfo_amount string appended to it.
            txtHeldAmount.text = FormatFactory.getHeldAmount(item.heldAmount).plus(itemView.context.getString(R.string.portfo_amount))
            txtAverageInPrice.text = FormatFactory.getDecimalFormat(3).format(item.averageInPrice.toDouble())
            txtCost.text = FormatFactory.formatPortfoPriceValue(item.cost, 3)
            txtEarn.text = FormatFactory.formatPortfoPriceValue(item.earn, 3)
            // item.textColor is used as a colour resource id and is resolved through the view's
            // context, and cost and earn always share that colour.
            txtCost.setTextColor(ContextCompat.getColor(itemView.context, item.textColor))
            txtEarn.setTextColor(ContextCompat.getColor(itemView.context, item.textColor))

            if(labelHeldAmount != null){
                // The check measures the normal label text, whatever the label shows now.
                // The threshold is 17% of screen width, e.g.
                // 183.6 px on a 1080 px screen.
                if (App.instance.measureTextWidth(labelHeldAmount, itemView.context.getString(R.string.quote_holding_stock_held_amount)) > App.instance.getScreenWidth() * 0.17){
                    labelHeldAmount.setText(itemView.context.getString(R.string.quote_holding_stock_held_amount_large))
                } else {
                    labelHeldAmount.setText(itemView.context.getString(R.string.quote_holding_stock_held_amount))
                }
            }


            // On a 1080 px screen the left column allows 1080 × 0.33 = 356.4 px, less the 5 dp
            // margin.
            val widthAtLeftValue = getLeftValueTextWidth()
            // The fallback text is set without being measured again, and it replaces the appended
            // amount string with the formatPriceValueForStock output.
            if (!isTextWithinLength(txtHeldAmount, widthAtLeftValue)) {
                txtHeldAmount.text = FormatFactory.formatPriceValueForStock(item.heldAmount, 3, RoundingMode.DOWN)
            }
            if (!isTextWithinLength(txtCost, widthAtLeftValue)) {
                // The cost is passed to formatPriceValueForDollar as its toString form, not as a
                // number.
                txtCost.text = FormatFactory.formatPriceValueForDollar(item.cost.toString(), 3, RoundingMode.DOWN)
            }

            // The right column is slightly wider: on a 1080 px screen it is 1080 × 0.34 = 367.2
            // px, less the same 5 dp.
            val widthAtRightValue = getRightValueTextWidth()
            if (!isTextWithinLength(txtAverageInPrice, widthAtRightValue)) {
                txtAverageInPrice.text =
                    FormatFactory.formatPriceValue(item.averageInPrice, 3, RoundingMode.DOWN)
            }
            if (!isTextWithinLength(txtEarn, widthAtRightValue)) {
                txtEarn.text = FormatFactory.formatPriceValueForDollar(item.earn.toString(), 3, RoundingMode.DOWN)
            }
        }

        open fun getLeftValueTextWidth() : Double {
            return App.instance.getScreenWidth()  * 0.33 - App.instance.dpToPx(5.0f)
        }

        open fun getRightValueTextWidth() : Double {
            return App.instance.getScreenWidth()  * 0.34 - App.instance.dpToPx(5.0f)
        }

        /**
         * The view's current text is measured, and a width exactly equal to maxWidth still counts
         * as fitting.
         */
        fun isTextWithinLength(textView: TextView, maxWidth: Double): Boolean {
            val textWidth = App.instance.measureTextWidth(textView, textView.text.toString())
            return textWidth <= maxWidth
        }
    }
}
