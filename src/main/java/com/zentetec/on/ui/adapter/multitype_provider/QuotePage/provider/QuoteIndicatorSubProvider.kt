/*
 * Binds a single indicator item to a CusIndicatorIconView by passing it the item's type and date
 * and making a click report the item through onItemClick. The class and onCreateViewHolder are
 * open, so a subclass can inflate a different layout and still reuse the holder and bind logic.
 * Items with no indicator type leave an empty slot.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

import me.drakeet.multitype.ItemViewBinder

open class QuoteIndicatorSubProvider(val onItemClick: (QuoteIndicatorData.IndicatorItem) -> Unit) :
    ItemViewBinder<QuoteIndicatorData.IndicatorItem, QuoteIndicatorSubProvider.QuoteIndicatorSubViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteIndicatorSubViewHolder {
        val view = inflater.inflate(R.layout.item_quote_indicator_sub, parent, false)

        return QuoteIndicatorSubViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteIndicatorSubViewHolder, item: QuoteIndicatorData.IndicatorItem) {
        holder.bind(item)
    }

    inner class QuoteIndicatorSubViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The property is declared non-null, so building the holder fails if the inflated layout
         * has no cusIndicatorIcon.
         */
        private val cusIndicatorIcon: CusIndicatorIconView = itemView.findViewById(R.id.cusIndicatorIcon)

        fun bind(item: QuoteIndicatorData.IndicatorItem) {
            // With a null indicatorType the icon is hidden and its click listener cleared, so a
            // recycled view shows nothing from its previous item.
            if(item.indicatorType != null) {
                cusIndicatorIcon.visibility = View.VISIBLE
                cusIndicatorIcon.setType(item.indicatorType, item.date)
                // The listener captures this bind's item, so rebinding a recycled view replaces it
                // and clicks always report the item now shown.
                cusIndicatorIcon.setOnClickListener { onItemClick(item) }
            } else {
                // INVISIBLE keeps the icon's space in the layout, so the neighbouring icons do not
                // shift position.
                cusIndicatorIcon.visibility = View.INVISIBLE
                cusIndicatorIcon.setOnClickListener(null)
            }
        }
    }
}
