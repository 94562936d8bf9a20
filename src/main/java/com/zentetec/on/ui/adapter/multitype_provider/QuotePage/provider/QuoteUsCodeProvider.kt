/*
 * Binds a QuoteUsCode quote row for a multitype RecyclerView adapter. bind fills a tag, price,
 * change and percentage change, and it picks one colour and one arrow icon from the change value
 * through FormatFactory. It also shows the item's own time icon. The class is open so a subclass
 * can override onCreateViewHolder to inflate another layout while keeping this holder and bind.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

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
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteUsCode

import me.drakeet.multitype.ItemViewBinder

open class QuoteUsCodeProvider : ItemViewBinder<QuoteUsCode, QuoteUsCodeProvider.QuoteUsCodeViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteUsCodeViewHolder {
        val view = inflater.inflate(R.layout.item_quote_uscode, parent, false)
        return QuoteUsCodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteUsCodeViewHolder, item: QuoteUsCode) {
        holder.bind(item)
    }

    inner class QuoteUsCodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tag = itemView.findViewById<CusTranslateTextView>(R.id.tagString)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
        private val icon = itemView.findViewById<ImageView>(R.id.changeArrow)
        private val price = itemView.findViewById<CusTranslateTextView>(R.id.price)
        private val change = itemView.findViewById<CusTranslateTextView>(R.id.change)
        private val changePct = itemView.findViewById<CusTranslateTextView>(R.id.changePct)
        private val timeIcon = itemView.findViewById<ImageView>(R.id.timeIcon)



        fun bind(item: QuoteUsCode) {
            tag.setText(item.tag)
            // Unlike the striped lists, this row always gets padding_color whatever its position.
            container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))
            // change must be non-null here, or the !! throws. The same colour id is applied to
            // price, change and changePct, so all three agree.
            val priceTextColor = FormatFactory.getPriceTextColor(item.change!!)

            price.setText(item.price)
            price.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))

            icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.change!!)))

            change.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))
            changePct.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))

            change.setText(item.change)
            // Only the percentage goes through getChangeValueFormat and is wrapped here, so a
            // formatted "1.23" shows as "(1.23%)". The change value is shown unformatted.
            changePct.setText("(" + FormatFactory.getChangeValueFormat(item.changePct.toString()) + "%)")

            // item.icon is passed as a drawable resource id and is set again on every bind.
            timeIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.icon))

        }
    }

}
