/*
 * MultiType binder that shows a PopularStockListData.X as a row, with s in the code view and cn in
 * the name view. Tapping the row container passes the whole item to onItemClick. The text is set
 * as is, with no suffix and no App translate call.
 */
package com.zentetec.on.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.PopularStockListData

import me.drakeet.multitype.ItemViewBinder

class PopularStockSubItemProvider(
  val onItemClick: (stockCode: PopularStockListData.X) -> Unit
) : ItemViewBinder<PopularStockListData.X, PopularStockSubItemProvider.ViewHolder>() {

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
    val view = inflater.inflate(R.layout.popular_stock_sub_item, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, data: PopularStockListData.X) {
    holder.stockCode.text = data.s
    holder.stockName.text = data.cn
    // Reassigned on every bind so a recycled holder reports its current item rather than an
    // earlier one.
    holder.stockContainer.setOnClickListener {
      onItemClick(data)
    }
  }

  inner class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stockCode)

    val stockName = itemView.findViewById<CusTranslateTextView>(R.id.stockName)

    val stockContainer = itemView.findViewById<LinearLayout>(R.id.stock_container)
  }
}
