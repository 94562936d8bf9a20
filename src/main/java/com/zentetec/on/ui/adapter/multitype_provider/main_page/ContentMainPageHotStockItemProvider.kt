/*
 * Binds one hot-stock row: code, name, price, change and percentage change, with alternating row
 * backgrounds. The text colours and the up/down icon all come from FormatFactory, using the item's
 * change value. A tap passes the stock code to the callback given to the constructor.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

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
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageHotStockItem

import me.drakeet.multitype.ItemViewBinder

class ContentMainPageHotStockItemProvider(
        val onItemClick: (code: String) -> Unit
) : ItemViewBinder<ContentMainPageHotStockItem, ContentMainPageHotStockItemProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup)
            : ContentMainPageHotStockItemProvider.ViewHolder {
        val v = inflater.inflate(R.layout.item_main_page_hot_stock_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ContentMainPageHotStockItemProvider.ViewHolder,
                                  item: ContentMainPageHotStockItem) {
        holder.setData(item)
    }

    /**
     * Declared inner so the row's click listener can call the provider's onItemClick.
     */
    inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.container)
        var txtCode: CusTranslateTextView = view.findViewById(R.id.txtCode)
        var txtName: CusTranslateTextView = view.findViewById(R.id.txtName)
        var imgChange: ImageView = view.findViewById(R.id.imgChange)
        var txtPrice: CusTranslateTextView = view.findViewById(R.id.txtPrice)
        var txtChange: CusTranslateTextView = view.findViewById(R.id.txtChange)
        var txtPctChange: CusTranslateTextView = view.findViewById(R.id.txtPctChange)
        fun setData(item: ContentMainPageHotStockItem) {
            // Stripes rows by the position at bind time. Positions 0, 2 and 4 are white, while 1
            // and 3 use padding_color.
            if (adapterPosition % 2 == 0) {
                container.setBackgroundColor(Color.WHITE)
            } else {
                container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))
            }
            txtCode.text = item.code
            txtName.text = item.name
            txtPrice.text = item.price
            txtChange.text = item.change
            // Wraps the raw value, so "1.25" is shown as "(1.25%)".
            txtPctChange.text = "(" + item.pctChange + "%)"

            // One colour, chosen from the change string, is used for all three numbers. The same
            // string also picks the icon, so colour and arrow match.
            val priceTextColor = FormatFactory.getPriceTextColor(item.change)
            txtPrice.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))
            txtChange.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))
            txtPctChange.setTextColor(ContextCompat.getColor(itemView.context, priceTextColor))
            imgChange.setImageResource(FormatFactory.getPriceChangeIcon(item.change))

            // The listener is set again on every bind, so a reused row reports the code of the
            // item it shows now.
            container.setOnClickListener {
                onItemClick(item.code)
            }
        }
    }
}
