/*
 * Binds related-warrant rows for a multitype RecyclerView adapter: onCreateViewHolder inflates the
 * row, and onBindViewHolder passes the QuoteWarrantBean to the holder's bind. bind fills five text
 * cells, stripes the background and wires a tap. The bean's isWarrant flag picks how the last two
 * cells are formatted, and a tap returns the row's code through onItemSelected.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteWarrantBean

import me.drakeet.multitype.ItemViewBinder

class QuoteRelWarrantProvider(val onItemSelected: (String) -> Unit) : ItemViewBinder<QuoteWarrantBean, QuoteRelWarrantProvider.QuotRelWarrantViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuotRelWarrantViewHolder {
        val view = inflater.inflate(R.layout.item_quote_rel_warrant, parent, false)
        return QuotRelWarrantViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuotRelWarrantViewHolder, item: QuoteWarrantBean) {
        holder.bind(item)
    }

    inner class QuotRelWarrantViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stockCode)
        private val publisher = itemView.findViewById<CusTranslateTextView>(R.id.publisher)
        private val textView3 = itemView.findViewById<CusTranslateTextView>(R.id.textView3)
        private val textView4 = itemView.findViewById<CusTranslateTextView>(R.id.textView4)
        private val textView5 = itemView.findViewById<CusTranslateTextView>(R.id.textView5)
        private val container = itemView.findViewById<LinearLayout>(R.id.container)


        @SuppressLint("SetTextI18n")
        fun bind(item: QuoteWarrantBean) {
            // Even positions get bg_white and odd ones padding_color. The colour is set on every
            // bind, so a recycled holder never keeps an earlier row's stripe; a holder with no
            // position (-1) falls to the odd branch.
            if (adapterPosition % 2 == 0)
                container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))
            else
                container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))

            stockCode.setText(item.code)
            publisher.setText(item.publisher)

            textView3.setText(FormatFactory.getValueFormat(item.text3.toString(), 2))
            // Warrant rows give text4 a fixed suffix and format text5 with second argument 3.
            // Other rows show text4 as a percentage and text5 as a whole number plus another
            // suffix.
            if (item.isWarrant) {
                textView4.setText(FormatFactory.formatPriceValue(item.text4.toString(), 2) + "倍")
                textView5.setText(FormatFactory.formatPriceValue(item.text5.toString(), 3))
            } else {
                textView4.setText(FormatFactory.formatPercentageValue(item.text4.toString(), 2))
                textView5.setText(item.text5.toInt().toString() + "日")
            }
            // The listener is set on every bind, so a recycled row reports the code of the item
            // now bound.
            container.setOnClickListener {
                onItemSelected(item.code)
            }
        }
    }

}
