/*
 * Binds QuoteADRData items into RecyclerView rows for the MultiType library. onCreateViewHolder
 * inflates item_quote_adr, and the inner holder looks up its child views once. onBindViewHolder
 * hands each item to bind, which fills the row and colours it through FormatFactory from the
 * change and difference values. The holder is inner so its click listener can call the provider's
 * onItemClick.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteADRData

import me.drakeet.multitype.ItemViewBinder

/**
 * onItemClick receives an item's stockCode when its row is tapped, but bind never calls it for
 * items whose isADR is true.
 */
class QuoteADRProvider(val onItemClick: (String) ->Unit): ItemViewBinder<QuoteADRData, QuoteADRProvider.QuoteADRViewHolder>(){


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteADRViewHolder {
        val itemView = inflater.inflate(R.layout.item_quote_adr, parent, false)
        return QuoteADRViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: QuoteADRViewHolder, item: QuoteADRData) {
        holder.bind(item)
    }

    inner class QuoteADRViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * Views are found once per holder and reused on every rebind, so bind sets each one again
         * for each item.
         */
        private val tag: CusTranslateTextView = view.findViewById(R.id.tagString)
        private val icon: ImageView = view.findViewById(R.id.changeArrow)
        private val price: CusTranslateTextView = view.findViewById(R.id.price)
        private val change: CusTranslateTextView = view.findViewById(R.id.change)
        private val changePct: CusTranslateTextView = view.findViewById(R.id.changePct)
        private val difference: CusTranslateTextView = view.findViewById(R.id.difference)
        private val container: ConstraintLayout = view.findViewById(R.id.container)
        private val differenceTag: CusTranslateTextView = view.findViewById(R.id.differenceTag)
        private val timeIcon: ImageView = view.findViewById(R.id.timeIcon)

        @SuppressLint("SetTextI18n")
        fun bind(item: QuoteADRData){
            timeIcon.setImageResource(item.icon)
            tag.text = item.stockTag
            differenceTag.visibility = View.VISIBLE
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))

            // change must not be null, because the !! throws otherwise; price, change and
            // changePct all share this one colour.
            val priceColor = FormatFactory.getPriceTextColor(item.change!!)
            price.text = FormatFactory.getValueFormat(item.price, 3)
            price.setTextColor(ContextCompat.getColor(itemView.context, priceColor))
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.change!!)))
            change.setTextColor(ContextCompat.getColor(itemView.context, priceColor))
            changePct.setTextColor(ContextCompat.getColor(itemView.context, priceColor))
            change.text = FormatFactory.getValueFormat(item.change, 3)
            // The formatted percentage is shown wrapped as (value%).
            changePct.text = "(${FormatFactory.getChangeValueFormat(item.changePct, 3)}%)"

            val differenceColor = FormatFactory.getPriceTextColor(item.different!!)
            difference.setTextColor(ContextCompat.getColor(itemView.context, differenceColor))
            // different is converted to Float and back to a string before formatting, then a
            // percent sign is appended; a null value throws at the !!.
            difference.text = FormatFactory.getChangeValueFormat(item.different!!.toFloat().toString(), 3) + "%"

            // The listener is replaced on each bind so that it captures the current item.
            container.setOnClickListener {
                if(!item.isADR){
                    onItemClick(item.stockCode)
                }
            }

        }
    }
}
