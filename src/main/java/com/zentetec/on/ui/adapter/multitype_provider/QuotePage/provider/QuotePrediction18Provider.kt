/*
 * Renders a QuotePrediction18 item as a card with fixed labels taken from string resources and the
 * item's upPct and downPct values. onCreateViewHolder inflates item_quote_prediction_18, and
 * onBindViewHolder delegates to the holder's bind. The class is open, so subclasses may override
 * its binding.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePrediction18
import me.drakeet.multitype.ItemViewBinder

open class QuotePrediction18Provider: ItemViewBinder<QuotePrediction18, QuotePrediction18Provider.QuoteCurrentPriceViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteCurrentPriceViewHolder {
        val view = inflater.inflate(R.layout.item_quote_prediction_18, parent, false)
        return QuoteCurrentPriceViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteCurrentPriceViewHolder, item: QuotePrediction18) {
        holder.bind(item)
    }

    /**
     * The six text views are resolved once, when the holder is created, and then reused for every
     * item bound to this holder.
     */
    inner class QuoteCurrentPriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val technical18_tag: CusTranslateTextView = itemView.findViewById(R.id.technical18_tag)
        val technical18_tag2: CusTranslateTextView = itemView.findViewById(R.id.technical18_tag2)

        val upText: CusTranslateTextView = itemView.findViewById(R.id.upText)
        val downText: CusTranslateTextView = itemView.findViewById(R.id.downText)

        val upPct: CusTranslateTextView = itemView.findViewById(R.id.upPct)
        val downPct: CusTranslateTextView = itemView.findViewById(R.id.downPct)

        fun bind(item: QuotePrediction18) {

            // The label texts come from resources on every bind and never from the item, so only
            // the two percentage views change from one item to the next.
            technical18_tag.text = itemView.context.getString(R.string.technical_18)
            technical18_tag2.text = itemView.context.getString(R.string.next_day_prediction)

            upText.text = itemView.context.getString(R.string.up_text)
            downText.text = itemView.context.getString(R.string.down_text)

            // htmlEncode turns characters such as <, >, & and quotes into HTML entities before the
            // result is set as plain text.
            upPct?.text = TextUtils.htmlEncode(item.upPct)
            downPct?.text = TextUtils.htmlEncode(item.downPct)
        }
    }
}
