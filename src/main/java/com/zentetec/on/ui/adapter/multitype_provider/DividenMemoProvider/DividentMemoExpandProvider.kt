/*
 * Binds one DividendMemoData.Item into a RecyclerView row for the MultiType library.
 * onCreateViewHolder inflates the row and builds a holder that finds its five text views once.
 * onBindViewHolder then hands each item to the holder's bind. The class, the holder and bind are
 * all open, so a subclass can swap the layout and keep the same binding.
 */
package com.zentetec.on.ui.adapter.multitype_provider.DividenMemoProvider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DividendMemoData

import me.drakeet.multitype.ItemViewBinder

open class DividentMemoExpandProvider : ItemViewBinder<DividendMemoData.Item, DividentMemoExpandProvider.DividentMemoExpandViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividentMemoExpandViewHolder {
        val view = inflater.inflate(R.layout.item_dividen_memo_expand_view, parent, false)
        return DividentMemoExpandViewHolder(view)
    }

    override fun onBindViewHolder(holder: DividentMemoExpandViewHolder, item: DividendMemoData.Item) {
        holder.bind(item)
    }

    open inner class DividentMemoExpandViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The tag views are labels that are shown and hidden together with their matching value
         * views in bind.
         */
        val closingDateTag: CusTranslateTextView = itemView.findViewById(R.id.closingDateTag)
        val divDateTag: CusTranslateTextView = itemView.findViewById(R.id.divDateTag)

        val divDate: CusTranslateTextView = itemView.findViewById(R.id.divDateTxt)
        val closingDate: CusTranslateTextView = itemView.findViewById(R.id.closingDateTxt)
        val valueTxt: CusTranslateTextView = itemView.findViewById(R.id.valueTxt)

        open fun bind(item: DividendMemoData.Item) {
            divDate.text = item.divDate
            closingDate.text = item.closingDate
            valueTxt.text = item.value

            // An empty closing date hides both its label and its value, so no bare tag is left.
            // The else branch sets VISIBLE again because a recycled holder may still carry GONE
            // from an earlier item.
            if (item.closingDate.isEmpty()) {
                closingDateTag.visibility = View.GONE
                closingDate.visibility = View.GONE
            } else {
                closingDateTag.visibility = View.VISIBLE
                closingDate.visibility = View.VISIBLE
                closingDate.text = item.closingDate
            }

            // The same rule applies to the dividend date, checked on its own, so either date can
            // be missing without affecting the other.
            if (item.divDate.isEmpty()) {
                divDateTag.visibility = View.GONE
                divDate.visibility = View.GONE
            } else {
                divDateTag.visibility = View.VISIBLE
                divDate.visibility = View.VISIBLE
                divDate.text = item.divDate
            }

            valueTxt.text = item.value
        }
    }
}
