/*
 * Fills one row of a dated balance list with four text fields: date, balance, amount and in/out
 * flow. Rows alternate between two background colours by adapter position. The flow text is
 * coloured with a colour resource that FormatFactory picks from the flow string itself.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DQBItemData
import me.drakeet.multitype.ItemViewBinder

class DQBViewProvider : ItemViewBinder<DQBItemData, DQBViewProvider.DQBViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DQBViewHolder {
        val view = inflater.inflate(R.layout.item_dqb, parent, false)
        return DQBViewHolder(view)
    }

    override fun onBindViewHolder(holder: DQBViewHolder, item: DQBItemData) {
        holder.bind(item)
    }

    inner class DQBViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date = itemView.findViewById<CusTranslateTextView>(R.id.dateText)
        private val balance = itemView.findViewById<CusTranslateTextView>(R.id.balance)
        private val amount = itemView.findViewById<CusTranslateTextView>(R.id.amount)
        private val inOutFlow = itemView.findViewById<CusTranslateTextView>(R.id.in_outFlow)
        private val textContainer = itemView.findViewById<LinearLayout>(R.id.text_container)

        fun bind(item: DQBItemData) {
            // Even positions get bg_white and odd ones get padding_color. adapterPosition is read
            // at bind time. If it is NO_POSITION (-1), then -1 % 2 is -1, so the odd colour is
            // used.
            if (adapterPosition % 2 == 0) textContainer.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.bg_white
                )
            ) else textContainer.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.padding_color
                )
            )
            date.text = item.date
            balance.text = item.balance
            amount.text = item.amount
            inOutFlow.text = item.in_outFlow
            // The helper's result is passed to ContextCompat.getColor, so it is a colour resource
            // id that must be resolved before use.
            val prizeColor = FormatFactory.getPriceTextColorByInvalidString(item.in_outFlow)
            inOutFlow.setTextColor(ContextCompat.getColor(itemView.context, prizeColor))
        }
    }
}
