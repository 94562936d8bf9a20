/*
 * Binds WorldStockIndex.Item rows into item_world_stock_index for a MultiType adapter.
 * onBindViewHolder delegates to the open ViewHolder.bind, which WorldIndexBigFontProvider extends.
 * The holder records the layout's default price colours and change icon when it is created. bind
 * restores them for rows whose value or change is "-". Rows alternate background colour by adapter
 * position.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.graphics.Color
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
import com.zentetec.on.data.gson.WorldStockIndex
import me.drakeet.multitype.ItemViewBinder
import on.racing.com.horseboss.extensions.inflate

open class WorldIndexProvider : ItemViewBinder<WorldStockIndex.Item, WorldIndexProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_world_stock_index, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: WorldStockIndex.Item) {
        viewHolder.bind(item)
    }

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val mainContainer = itemView.findViewById<ConstraintLayout>(R.id.main_container)
        val indexName = itemView.findViewById<CusTranslateTextView>(R.id.index_name)
        val change = itemView.findViewById<CusTranslateTextView>(R.id.change)
        val pct_change = itemView.findViewById<CusTranslateTextView>(R.id.pct_change)
        val low_high = itemView.findViewById<CusTranslateTextView>(R.id.high_and_low)
        val imgStockChange = itemView.findViewById<ImageView>(R.id.imgStockChange)
        val txtStockPrice = itemView.findViewById<CusTranslateTextView>(R.id.txtStockPrice)
        /**
         * These are read at construction, before any bind changes them. Restoring them keeps a
         * recycled row from showing the colour or icon of a previous item.
         */
        private val defaultPriceColors = txtStockPrice.textColors
        private val defaultChangeIcon = imgStockChange.drawable

        open fun bind(item: WorldStockIndex.Item) {
            // Even positions are white and odd positions use padding_color. For example, rows 0, 2
            // and 4 are white, and rows 1 and 3 are tinted.
            if (adapterPosition % 2 == 0)
                mainContainer.setBackgroundColor(Color.WHITE)
            else
                mainContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))

            txtStockPrice.text = item.value

            // The price is coloured and the trend icon is chosen from change only when both value
            // and change hold something other than "-".
            if (item.value != "-" && item.change != "-") {
                txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, FormatFactory.getPriceTextColor(item.change)))
                imgStockChange.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.change)))
            } else {
                txtStockPrice.setTextColor(defaultPriceColors)
                imgStockChange.setImageDrawable(defaultChangeIcon)
            }

            indexName.text = item.name

            // Both change and pct_change take their colour from item.change, even though
            // pct_change shows item.percentage.
            val txtColor = FormatFactory.getPriceTextColor(item.change)
            change.setTextColor(ContextCompat.getColor(itemView.context, txtColor))
            pct_change.setTextColor(ContextCompat.getColor(itemView.context, txtColor))
            // Only a non-null, non-empty, non-"-" change is passed to getChangeValueFormat. Any
            // other value is shown unchanged.
            if (item.change != null && item.change.length > 0 && item.change != "-") {
                change.text = FormatFactory.getChangeValueFormat(item.change)
            } else {
                change.text = item.change
            }
            // For example, low "100" and high "120" produce "100 - 120".
            low_high.text = item.low + " - " + item.high
            // The formatted percentage, with a precision argument of 3, is wrapped in parentheses.
            pct_change.text = "(" + FormatFactory.formatPercentageValue(item.percentage, 3) + ")"
        }
    }

}
