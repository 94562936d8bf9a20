/*
 * Binds StockItem search results into search_result_row rows, stripes their backgrounds by
 * position and shows each item's code and Chinese name. Each bind installs a click listener that
 * captures the item and passes it to onItemClickListener when the row is tapped.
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
import com.zentetec.on.data.gson.xml.StockItem
import me.drakeet.multitype.ItemViewBinder

/**
 * The listener is a var and is read through the property at click time, so assigning a new lambda
 * also changes what rows that are already bound call.
 */
class SearchResultViewProvider(var onItemClickListener: (StockItem) -> Unit) :
    ItemViewBinder<StockItem, SearchResultViewProvider.SearchResultViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchResultViewHolder {
        val view: View = inflater.inflate(R.layout.search_result_row, parent, false)
        return SearchResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, item: StockItem) {
        holder.bind(item)
    }

    inner class SearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val stockCode: CusTranslateTextView = itemView.findViewById(R.id.txt_stock_code)
        val stockName: CusTranslateTextView = itemView.findViewById(R.id.txt_stock_Chi_Name)
        val container = itemView.findViewById<ConstraintLayout>(R.id.container)


        fun bind(item: StockItem) {
            // Striping here is the reverse of the reminder rows: even positions get bg_white and
            // odd positions get padding_color.
            if (adapterPosition % 2 == 0) container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))
            else container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))
            stockCode.text = item.code
            stockName.text = item.chiName
            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows rather than an earlier one.
            itemView.setOnClickListener {
                onItemClickListener.invoke(item)
            }
        }
    }
}
