/*
 * Turns RadarItemData items into rows of item_radar. onCreateViewHolder inflates the row, and
 * onBindViewHolder delegates to the holder's bind. bind shows the stock code, name and techId,
 * colours the techId and makes the whole row clickable. A click passes the stock code, not the
 * techId, to onItemSelected.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.RadarItemData

import me.drakeet.multitype.ItemViewBinder

class RadarItemViewProvider(
    val onItemSelected: (String) -> Unit
) : ItemViewBinder<RadarItemData, RadarItemViewProvider.RadarViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RadarViewHolder {
        val view = inflater.inflate(R.layout.item_radar, parent, false)
        return RadarViewHolder(view)
    }

    override fun onBindViewHolder(holder: RadarViewHolder, item: RadarItemData) {
        holder.bind(item)
    }

    inner class RadarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stock_code)
        private val stockName = itemView.findViewById<CusTranslateTextView>(R.id.stock_name)
        private val techId = itemView.findViewById<CusTranslateTextView>(R.id.techId)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.container)

        fun bind(item: RadarItemData) {
            stockCode.text = item.stockCode
            stockName.text = item.stockName
            techId.text = item.techId
            // FormatFactory maps textColorIdx to a colour resource, which is then resolved through
            // the row's context. The colour is set on every bind, so a reused holder never keeps
            // the previous row's colour.
            techId.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    FormatFactory.getTechIndicatorColor(item.textColorIdx)
                )
            )

            // Rebinding replaces the listener, so the callback always receives the stock code of
            // the item currently shown.
            container.setOnClickListener {
                onItemSelected.invoke(item.stockCode)
            }

        }
    }
}
