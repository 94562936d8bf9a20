/*
 * MultiType binder that renders a SearchStockGsWarrant as a row with its code and a name, and
 * forwards row taps to onItemClick. The name is data.name plus a suffix chosen from type. The
 * joined string goes through App.instance.translate as one piece.
 */
package com.zentetec.on.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.SearchStockGsWarrant

import me.drakeet.multitype.ItemViewBinder

class PopularStockSubAdItemProvider(
        val onItemClick: (item: SearchStockGsWarrant) -> Unit
): ItemViewBinder<SearchStockGsWarrant, PopularStockSubAdItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.popular_stock_sub_ad_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, data: SearchStockGsWarrant) {
        holder.stockCode.text = data.code
        holder.stockName.text = App.instance.translate(data.name + getStockNameSuffix(data.type))
        // The listener captures this bind's data, so a recycled holder reports its current item.
        holder.stockContainer.setOnClickListener {
            onItemClick(data)
        }
    }

    /**
     * Maps a one-character type to a suffix appended to the name; any other type value adds
     * nothing.
     */
    private fun getStockNameSuffix(type : String) : String = when(type)
    {
        "熊" -> "熊證"
        "牛" -> "牛證"
        "沽" -> "認沽"
        "購" -> "認購"
        else -> ""
    }

    inner class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stockCode)
        val stockName = itemView.findViewById<CusTranslateTextView>(R.id.stockName)
        val stockContainer = itemView.findViewById<LinearLayout>(R.id.stock_container)
    }
}
