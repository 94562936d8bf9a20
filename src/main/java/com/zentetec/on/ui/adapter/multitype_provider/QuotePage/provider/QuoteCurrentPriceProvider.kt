/*
 * Binds a QuoteCurrentPrice item into a RecyclerView row through the MultiType ItemViewBinder.
 * onCreateViewHolder inflates the row, and onBindViewHolder hands each item to the holder's bind.
 * bind sets every label from string resources and formats each value with FormatFactory to
 * decimalPlaces digits. The binder and holder are open so a subclass can swap the layout and
 * extend bind after calling super.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteCurrentPrice

import me.drakeet.multitype.ItemViewBinder

/**
 * decimalPlaces defaults to 3 and is passed to every FormatFactory call in bind.
 */
open class QuoteCurrentPriceProvider(val decimalPlaces: Int=3) :
    ItemViewBinder<QuoteCurrentPrice, QuoteCurrentPriceProvider.QuoteCurrentPriceViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteCurrentPriceViewHolder {
        val view = inflater.inflate(R.layout.item_quote_cp, parent, false)
        return QuoteCurrentPriceViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteCurrentPriceViewHolder, item: QuoteCurrentPrice) {
        holder.bind(item)
    }
    /**
     * Inner, so bind reads the enclosing binder's decimalPlaces. Views are looked up once per
     * holder and reused across recycled binds.
     */
    open inner class QuoteCurrentPriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * findViewById returns null when a layout lacks an id. Only the views bound with ?. (these
         * tags, upPct, downPct and the two layouts) may be absent; the labels and value views are
         * called directly and must exist.
         */
        val technical18_tag = itemView.findViewById<CusTranslateTextView>(R.id.technical18_tag)
        val technical18_tag2 = itemView.findViewById<CusTranslateTextView>(R.id.technical18_tag2)
        val upText = itemView.findViewById<CusTranslateTextView>(R.id.upText)
        val downText = itemView.findViewById<CusTranslateTextView>(R.id.downText)
        val label_quote_opening = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_opening)
        val label_quote_dyh = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_dyh)
        val label_quote_dyl = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_dyl)
        val label_quote_CP = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_CP)
        val label_quote_volume = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_volume)
        val label_quote_turnover = itemView.findViewById<CusTranslateTextView>(R.id.label_quote_turnover)

        val opening = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_opening)
        val dyh = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_dyh)
        val dyl = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_dyl)
        val cp = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_CP)
        val turnover = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_turnover)
        val volume = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_volume)
        val upPct = itemView.findViewById<CusTranslateTextView>(R.id.upPct)
        val downPct = itemView.findViewById<CusTranslateTextView>(R.id.downPct)
        val layout_up = itemView.findViewById<ConstraintLayout>(R.id.layout_up)
        val layout_down = itemView.findViewById<ConstraintLayout>(R.id.layout_down)
        open fun bind(item: QuoteCurrentPrice) {
            // Texts are reset on every bind rather than once at creation, so a recycled row shows
            // the current strings.
            technical18_tag?.setText(itemView.context.getString(R.string.technical_18))
            technical18_tag2?.setText(itemView.context.getString(R.string.next_day_prediction))
            upText?.setText(itemView.context.getString(R.string.up_text))
            downText?.setText(itemView.context.getString(R.string.down_text))
            label_quote_opening.setText(itemView.context.getString(R.string.quout_content_opening))
            label_quote_dyh.setText(itemView.context.getString(R.string.quout_content_dyh))
            label_quote_dyl.setText(itemView.context.getString(R.string.quout_content_dyl))
            label_quote_CP.setText(itemView.context.getString(R.string.quout_content_cp))
            label_quote_volume.setText(itemView.context.getString(R.string.quout_content_t))
            label_quote_turnover.setText(itemView.context.getString(R.string.quout_content_v))

            // The literal text "null" in any letter case, such as "NULL", is shown as zero
            // formatted to decimalPlaces.
            val openingStr = if(item.open.equals("null",true))
                FormatFactory.getValueFormat("0",decimalPlaces)
            else
                FormatFactory.getValueFormat(item.open!!,decimalPlaces)
            opening.setText(openingStr)
            // dyh, dyl, preCPrice and tvr are asserted non-null with !!, so an item missing any of
            // them throws NullPointerException here.
            dyh.setText(FormatFactory.getValueFormat(item.dyh!!,decimalPlaces))
            dyl.setText(FormatFactory.getValueFormat(item.dyl!!,decimalPlaces))
            cp.setText(FormatFactory.getValueFormat(item.preCPrice!!,decimalPlaces))
            // Turnover uses the dollar formatter, while volume below uses the stock formatter.
            turnover.setText(FormatFactory.formatPriceValueForDollar(item.tvr!!,decimalPlaces))


            // A null or empty volume shows "-" instead of being formatted.
            volume.setText(
                if (item.vol.isNullOrEmpty()) "-"
                else FormatFactory.formatPriceValueForStock(item.vol!!,decimalPlaces)
            )
            // htmlEncode escapes characters such as <, > and & before the text is set.
            upPct?.setText(TextUtils.htmlEncode(item.upPct))
            downPct?.setText(TextUtils.htmlEncode(item.downPct))
            // The up block's background is the colour resource FormatFactory returns for "1"; the
            // down block below uses the one for "-1".
            layout_up?.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    FormatFactory.getPriceTextColor("1")
                )
            )
            layout_down?.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    FormatFactory.getPriceTextColor("-1")
                )
            )

        }
    }
}
