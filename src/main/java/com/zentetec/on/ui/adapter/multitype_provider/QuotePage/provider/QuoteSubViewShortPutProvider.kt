/*
 * Binds short-put and bulk-trade table rows for a multitype RecyclerView adapter. The provider
 * inflates item_quote_shortput_bulktrade and passes each QuoteShortPutBulkTradeData to the holder.
 * The holder's bind copies the item's four text fields into four cells in order, then stripes the
 * row background by adapter position.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteShortPutBulkTradeData

import me.drakeet.multitype.ItemViewBinder

class QuoteSubViewShortPutProvider : ItemViewBinder<QuoteShortPutBulkTradeData, QuoteSubViewShortPutProvider.QuoteSubShortPutViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteSubShortPutViewHolder {
        val view = inflater.inflate(R.layout.item_quote_shortput_bulktrade, parent, false)
        return QuoteSubShortPutViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteSubShortPutViewHolder, item: QuoteShortPutBulkTradeData) {
        holder.bind(item)
    }

    inner class QuoteSubShortPutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text1 = itemView.findViewById<CusTranslateTextView>(R.id.text1)
        private val text2 = itemView.findViewById<CusTranslateTextView>(R.id.text2)
        private val text3 = itemView.findViewById<CusTranslateTextView>(R.id.text3)
        private val text4 = itemView.findViewById<CusTranslateTextView>(R.id.text4)
        private val container = itemView.findViewById<LinearLayout>(R.id.container)


        /**
         * Every field is rewritten on each call, so a recycled holder shows nothing left over from
         * the row it showed before.
         */
        fun bind(item: QuoteShortPutBulkTradeData) {
            text1.setText(item.text1)
            text2.setText(item.text2)
            text3.setText(item.text3)
            text4.setText(item.text4)


            // Alternate row background colours
            if (adapterPosition % 2 == 0)
                // Even positions are bg_white and odd ones padding_color. The stripe is read from
                // adapterPosition at bind time, so rows that shift without being rebound keep
                // their old colour.
                container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))
            else
                container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))
        }
    }

}
