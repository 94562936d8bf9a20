/*
 * Shows an A-share current-price row in a MultiType list by inflating item_quote_ashare_cp and
 * filling it from a QuoteAShareCurrentPrice item. onCreateViewHolder builds the holder, which
 * looks up every label and value view once. onBindViewHolder then hands the item to the holder's
 * bind, which sets the labels from string resources and the values from item fields, mostly passed
 * through FormatFactory. The holder keeps no state beyond its view references, so each bind
 * overwrites every text it manages.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteAShareCurrentPrice

import me.drakeet.multitype.ItemViewBinder

/**
 * Maps the QuoteAShareCurrentPrice item type to its view holder and keeps no per-item state of its
 * own.
 */
class QuoteAShareCurrentPriceProvider :
    ItemViewBinder<QuoteAShareCurrentPrice, QuoteAShareCurrentPriceProvider.QuoteAShareCurrentPriceViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): QuoteAShareCurrentPriceViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned row to the parent
        // itself.
        val view = inflater.inflate(R.layout.item_quote_ashare_cp, parent, false)
        return QuoteAShareCurrentPriceViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: QuoteAShareCurrentPriceViewHolder,
        item: QuoteAShareCurrentPrice
    ) {
        // All field-to-view work sits in the holder, so a recycled holder is fully refilled by the
        // next item's bind.
        holder.bind(item)
    }

    /**
     * Inner class, so each holder keeps a reference to its provider; the view lookups below run
     * once per holder, not once per bind.
     */
    inner class QuoteAShareCurrentPriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val opening = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_opening)
        val dyh = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_dyh)
        val dyl = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_dyl)
        val cp = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_CP)
        val turnover = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_turnover)
        val volume = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_volume)

        val lotSize = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_lotSize)
        val currCode = itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_currCode)
        val admissionFee =
            itemView.findViewById<CusTranslateTextView>(R.id.txt_quote_admissionFee)

        /**
         * The label views are declared with an explicit CusTranslateTextView type, unlike the
         * value views above, which take the generic type argument.
         */
        val label_quote_opening: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_opening)
        val label_quote_dyh: CusTranslateTextView = itemView.findViewById(R.id.label_quote_dyh)
        val label_quote_dyl: CusTranslateTextView = itemView.findViewById(R.id.label_quote_dyl)
        val label_quote_CP: CusTranslateTextView = itemView.findViewById(R.id.label_quote_CP)
        val label_quote_volume: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_volume)
        val label_quote_turnover: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_turnover)
        val label_quote_lotSize: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_lotSize)
        val label_quote_currCode: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_currCode)
        val label_quote_admissionFee: CusTranslateTextView =
            itemView.findViewById(R.id.label_quote_admissionFee)

        /**
         * Suppresses the lint warning for building displayed text by concatenation, as in the
         * lot-size suffix below.
         */
        @SuppressLint("SetTextI18n")
        fun bind(item: QuoteAShareCurrentPrice) {
            // Labels are set again on every bind from the item view's context, so they follow that
            // context's current resources.
            label_quote_opening.text = itemView.context.getString(R.string.quout_content_opening)
            label_quote_dyh.text = itemView.context.getString(R.string.quout_content_dyh)
            label_quote_dyl.text = itemView.context.getString(R.string.quout_content_dyl)
            label_quote_CP.text = itemView.context.getString(R.string.quout_content_cp)
            label_quote_volume.text = itemView.context.getString(R.string.quout_content_t)
            label_quote_turnover.text = itemView.context.getString(R.string.quout_content_v)
            label_quote_lotSize.text = itemView.context.getString(R.string.quote_content_lotsize)
            label_quote_currCode.text = itemView.context.getString(R.string.quote_content_currcode)
            label_quote_admissionFee.text =
                itemView.context.getString(R.string.quote_content_admission_fee)

            //开 盘
            opening.text = if (item.open.equals("null",true))FormatFactory.formatPriceValue("0", 3) else FormatFactory.formatPriceValue(item.open!!, 3)
            //最 高
           dyh.text = FormatFactory.getValueFormat(item.dyh!!)
            //最 低
            dyl.text = FormatFactory.getValueFormat(item.dyl!!)

            //收 盘 昨收
            cp.text = FormatFactory.getValueFormat(item.preCPrice!!)

            //成交额
            turnover.text = if (item.tvr != null && item.tvr!!.isNotEmpty() && item.tvr != "-") {
                // Turnover is formatted only when tvr is non-null, non-empty and not "-"; for
                // example, "-" or "" falls through to the else branch.
                FormatFactory.formatPriceValue(item.tvr!!, 3)
            } else {
                // The fallback formats "0" with the same second argument, 3, as real values.
                FormatFactory.formatPriceValue("0",3)
            }
            //成交量
            volume.text = if (item.vol != null && item.vol!!.isNotEmpty() && item.vol != "-") {
                // Volume uses the same rule as turnover: null, empty or "-" all show the formatted
                // "0" placeholder.
                FormatFactory.formatPriceValue(item.vol!!, 3)
            } else {
                // Same "0" placeholder, formatted with 3, as the turnover fallback.
                FormatFactory.formatPriceValue("0",3)
            }
            //每手

            lotSize.text = when {
                // A "-" lot size is shown unchanged. Any other value goes through getDecimalFormat
                // with an empty second argument and gets "股" appended, so "100" shows as its
                // formatted form followed by "股". A null lotSize reaches the else branch, where !!
                // throws.
                item.lotSize == "-" -> "-"
                else -> FormatFactory.getDecimalFormat(item.lotSize!!,"") + "股"
            }
            //货币代码
            currCode.text = item.currCode
            //入场费
            admissionFee.text = item.admissionFee!!
        }

    }


}
