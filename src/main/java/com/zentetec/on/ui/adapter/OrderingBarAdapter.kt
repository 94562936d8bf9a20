/*
 * RecyclerView adapter for a bar of sort options. Each row shows a title, a text colour that marks
 * selection and an arrow for direction. A tap mutates the shared OrderingItemData in place and
 * then hands it to orderingSelected. The adapter never clears other items' selection or rebinds
 * itself, so the caller must update the list and refresh it for the new state to appear.
 */
package com.zentetec.on.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.OrderingItemData

import on.racing.com.horseboss.extensions.inflate

class OrderingBarAdapter(private val data: ArrayList<OrderingItemData>, private val orderingSelected: (OrderingItemData) -> Unit) :
        RecyclerView.Adapter<OrderingBarAdapter.OrderingViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderingViewHolder {
        return OrderingViewHolder(parent)
    }

    override fun getItemCount(): Int {
        if (this.data.isEmpty()) return 0
        return this.data.size
    }

    override fun onBindViewHolder(holder: OrderingViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Inflates ordering_item without attaching it to parent; the three child views are looked up
     * once per holder.
     */
    inner class OrderingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.ordering_item, false)) {
        private val title = this.itemView.findViewById<CusTranslateTextView>(R.id.titleText)
        private val arrow = this.itemView.findViewById<ImageView>(R.id.arrow)
        private val padding = this.itemView.findViewById<View>(R.id.padding)
        fun bind(item: OrderingItemData) {
            // Only the row at adapter position 0 hides the padding view; every other row shows it.
            if (this.adapterPosition == 0) {
                padding.visibility = View.GONE
            } else {
                padding.visibility = View.VISIBLE
            }

            title.text = item.title
            if (item.isSelected) {
                this.title.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.bg_select_yellow))
            } else {
                this.title.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.txt_color_warrant))
            }
            arrow.setImageDrawable(
                    ContextCompat.getDrawable(
                            this.itemView.context,
                            getArrowSrc(
                                    item.isSelected,
                                    item.isDecs
                            )
                    )
            )
            // The first tap on an unselected item selects it and keeps its direction. Later taps
            // on the selected item toggle isDecs, e.g. unselected with isDecs=false becomes
            // selected/false, then selected/true.
            this.itemView.setOnClickListener {
                if (item.isSelected) item.isDecs = !item.isDecs
                if (!item.isSelected) item.isSelected = true
                orderingSelected(item)
            }
        }

        @DrawableRes
        private fun getArrowSrc(isSelected: Boolean, isDecs: Boolean): Int {
            return when {
                isSelected && isDecs -> R.drawable.btn_arrow_orange_down
                isSelected && !isDecs -> R.drawable.btn_arrow_orange_up
                !isSelected && isDecs -> R.drawable.btn_arrow_green_down
                !isSelected && !isDecs -> R.drawable.btn_arrow_green_up
                else -> R.drawable.btn_arrow_green_down
            }
        }

    }
}
