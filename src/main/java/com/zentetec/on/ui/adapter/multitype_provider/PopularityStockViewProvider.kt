/*
 * Binds one ranked row of a popular stock list, showing its rank, name and code, and reports a tap
 * by passing the row's code string to onItemClick.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.PopularStockListData
import me.drakeet.multitype.ItemViewBinder

/**
 * The callback receives item.s, the same value shown as the stock code.
 */
class PopularityStockViewProvider(
    val onItemClick: (String) -> Unit,
) :
    ItemViewBinder<PopularStockListData.X, PopularityStockViewProvider.PopularStockViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PopularStockViewHolder {
        return PopularStockViewHolder(inflater.inflate(R.layout.item_popular_stock, parent, false))
    }

    override fun onBindViewHolder(holder: PopularStockViewHolder, item: PopularStockListData.X) {
        holder.bind(item)
    }

    inner class PopularStockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rank = itemView.findViewById<CusTranslateTextView>(R.id.rank)
        private val stockName = itemView.findViewById<CusTranslateTextView>(R.id.stock_name)
        private val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stock_code)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)

        fun bind(item: PopularStockListData.X) {
            // Both the stripe colour and the rank come from adapterPosition. Position 0 is white
            // with rank 1, position 1 uses padding_color with rank 2, and the colours keep
            // alternating.
            if (adapterPosition % 2 == 0) {
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.bg_white
                    )
                )
            } else {
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.padding_color
                    )
                )
            }
            rank.text = (adapterPosition + 1).toString()
            stockCode.text = item.s
            stockName.text = item.cn
            // The listener captures the item from this bind, so a recycled row that is bound to
            // another item reports the new code.
            container.setOnClickListener {
                onItemClick.invoke(item.s)
            }
        }

    }

}
