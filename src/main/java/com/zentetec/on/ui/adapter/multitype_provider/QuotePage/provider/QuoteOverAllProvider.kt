/*
 * Binds an Overall record into one sector-summary row of a multitype RecyclerView list.
 * onCreateViewHolder inflates item_overall and onBindViewHolder passes each item to the holder's
 * bind. bind fills the text fields through FormatFactory helpers, colors the current and previous
 * change figures, and sizes the up, unchanged and down cells by weight. Rows alternate their
 * background by adapter position, and the news and more controls are hidden on every bind.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory.Companion.formatPercentageValue
import com.zentetec.on.core.FormatFactory.Companion.formatPriceValue
import com.zentetec.on.core.FormatFactory.Companion.formatPriceValueForDollar
import com.zentetec.on.core.FormatFactory.Companion.getPriceTextColor
import com.zentetec.on.core.FormatFactory.Companion.getValueStrRoundDown
import com.zentetec.on.core.FormatFactory.Companion.strToFloat
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.Overall
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.wrapContent

class QuoteOverAllProvider : ItemViewBinder<Overall, QuoteOverAllProvider.QuoteOverAllViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteOverAllViewHolder {
        val view = inflater.inflate(R.layout.item_overall, parent, false)
        return QuoteOverAllViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteOverAllViewHolder, item: Overall) {
        holder.bind(item)
    }

    /**
     * Views are looked up once, when the holder is created, and the holder is reused across items,
     * so bind resets every property it touches: background, text, color, layout params and
     * visibility.
     */
    inner class QuoteOverAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var txtSectorName = itemView.findViewById<CusTranslateTextView>(R.id.txtSectorName)
        var txtDiffChange = itemView.findViewById<CusTranslateTextView>(R.id.txtDiffChange)
        var txtSectorTurnoverRatio =
            itemView.findViewById<CusTranslateTextView>(R.id.txtSectorTurnoverRatio)
        var txtSectorTurnover = itemView.findViewById<CusTranslateTextView>(R.id.txtSectorTurnover)
        var txtSecurity = itemView.findViewById<CusTranslateTextView>(R.id.txtSecurity)
        var txtUp = itemView.findViewById<CusTranslateTextView>(R.id.txtUp)
        var txtUnchange = itemView.findViewById<CusTranslateTextView>(R.id.txtUnchange)
        var txtDown = itemView.findViewById<CusTranslateTextView>(R.id.txtDown)
        var txtAveragePrice = itemView.findViewById<CusTranslateTextView>(R.id.txtAveragePrice)
        var txtTurnOver5Day = itemView.findViewById<CusTranslateTextView>(R.id.txtTurnOver5Day)
        var txtPreDiffChange = itemView.findViewById<CusTranslateTextView>(R.id.txtPreDiffChange)
        var container = itemView.findViewById<LinearLayout>(R.id.container)
        var btnNews = itemView.findViewById<CusTranslateTextView>(R.id.btnNews)
        var btnMoreContainer = itemView.findViewById<FrameLayout>(R.id.btnMoreContainer)

        fun bind(item: Overall) {

            // Even positions get bg_white and odd positions get padding_color, so position 0 is
            // white and position 1 is padding_color. If adapterPosition is
            // RecyclerView.NO_POSITION (-1), -1 % 2 is -1 in Kotlin, so the else branch applies.
            if (adapterPosition % 2 == 0) {
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.bg_white
                    )
                )
            } else {
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.padding_color
                    )
                )
            }

            txtSectorName.text = item.sectorName
            txtDiffChange.text = formatPercentageValue(item.diffChange, 3)
            // "%%" in the format string puts a literal percent sign after the value.
            txtSectorTurnoverRatio.text = String.format("%s%%", getValueStrRoundDown(item.sectorTurnoverRatio, 2))
            txtSectorTurnover.text = formatPriceValueForDollar(getValueStrRoundDown(item.sectorTurnover, 2), 2)
            // activeSecurity must hold at least one entry, because index 0 is read directly here
            // and again for the name.
            val amount = formatPriceValue(
                getValueStrRoundDown(item.activeSecurity[0].turnover, 2), 2
            )

            // The security name is followed by its formatted turnover and the 元 suffix inside
            // parentheses.
            txtSecurity.text = item.activeSecurity[0].name + " (" + amount + "元)"
            txtPreDiffChange.text = formatPercentageValue(item.previousChange, 3)
            // Each figure gets its own color from its own value, so the current change and the
            // previous change can show different colors.
            val colorId = getPriceTextColor(item.diffChange)
            val rcolorId = getPriceTextColor(item.previousChange)
            txtDiffChange.setTextColor(ContextCompat.getColor(itemView.context, colorId))
            txtPreDiffChange.setTextColor(ContextCompat.getColor(itemView.context, rcolorId))
            txtAveragePrice.text = "${getValueStrRoundDown(item.averagePE, 2)}倍"
            txtTurnOver5Day.text = formatPriceValueForDollar(getValueStrRoundDown(item.averageTurnover, 2), 2)

            txtUp.text = item.noOfUp
            txtUnchange.text = item.noOfUnchange
            txtDown.text = item.noOfDown
            // The three percentages arrive as strings and are parsed with strToFloat before they
            // are used as layout weights.
            var upPercentage: Float = strToFloat(item.upPercentage)
            var unchangePercentage: Float = strToFloat(item.unchangePercentage)
            var downPercentage: Float = strToFloat(item.downPercentage)

            // Each weight is floored at 0.1 so that no cell shrinks to nothing. A width of 0 with
            // a weight of 0 would leave that cell with no width at all; for example, "0" becomes
            // 0.1, which leaves a thin sliver.
            if (upPercentage < 0.1f) upPercentage = 0.1f
            if (unchangePercentage < 0.1f) unchangePercentage = 0.1f
            if (downPercentage < 0.1f) downPercentage = 0.1f

            // A width of 0 plus a weight makes the parent LinearLayout split the row in proportion
            // to the weights. For example, weights of 60, 10 and 30 give 60%, 10% and 30% of the
            // width. This assumes the three cells sit side by side in a horizontal LinearLayout.
            var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(0, wrapContent)
            params.weight = upPercentage
            txtUp.layoutParams = params

            // A new params object is created for each view so that the three cells do not share
            // one weight.
            params = LinearLayout.LayoutParams(0, wrapContent)
            params.weight = unchangePercentage
            txtUnchange.layoutParams = params

            params = LinearLayout.LayoutParams(0, wrapContent)
            params.weight = downPercentage
            txtDown.layoutParams = params

            // Both controls are hidden on every bind, whatever the item holds.
            btnNews.visibility = View.GONE
            btnMoreContainer.visibility = View.GONE
        }
    }
}
