/*
 * Renders each UsReceiptData.ReceiptItem as an item_us_receipt row for a MultiType adapter, and
 * reports taps through the onItemClick callback passed to the constructor. onCreateViewHolder
 * inflates the row, and onBindViewHolder hands the item to ViewHolder.bind. bind sets the labels,
 * fills in the prices and change, colours them, and attaches the click handler.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.UsReceiptData
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.textColor

class UsReceiptProvider(val onItemClick: (String) -> Unit) : ItemViewBinder<UsReceiptData.ReceiptItem, UsReceiptProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_us_receipt, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: UsReceiptData.ReceiptItem) {
        holder.bind(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var adrName = view.findViewById<CusTranslateTextView>(R.id.adrName)
        var hkPrice = view.findViewById<CusTranslateTextView>(R.id.hkPrice)
        var usAdr = view.findViewById<CusTranslateTextView>(R.id.usAdr)
        var vsHK = view.findViewById<CusTranslateTextView>(R.id.vsHk)
        var upDownPercent = view.findViewById<CusTranslateTextView>(R.id.upDownPercent)
        var indicator = view.findViewById<ImageView>(R.id.indicator)

        var hkPriceLabel = view.findViewById<CusTranslateTextView>(R.id.hkPriceLabel)
        var usAdrLabel = view.findViewById<CusTranslateTextView>(R.id.usAdrLabel)
        var vsHkLabel = view.findViewById<CusTranslateTextView>(R.id.vsHkLabel)
        var upDownPercentLabel = view.findViewById<CusTranslateTextView>(R.id.upDownPercentLabel)

        var container = view.findViewById<LinearLayout>(R.id.container)


        fun bind(item: UsReceiptData.ReceiptItem) {
            // The four labels are set again from string resources on every bind, so recycled rows
            // always show the current resource text.
            hkPriceLabel.text = hkPriceLabel.context.getString(R.string.receipt_hk_price)
            usAdrLabel.text = usAdrLabel.context.getString(R.string.receipt_us_adr)
            vsHkLabel.text = vsHkLabel.context.getString(R.string.receipt_vs_hk)
            upDownPercentLabel.text = upDownPercentLabel.context.getString(R.string.receipt_upDown)

            // Parentheses are removed from adrCode, so "(ABC)" becomes "ABC". The literal string
            // &#160; and then adrName are appended after it.
            adrName.text = item.adrCode.replace("(", "").replace(")", "") + "&#160;" + item.adrName
            // The three price fields use FormatFactory.formatPriceValue with a precision argument
            // of 2. The percentage field uses formatPercentageValue with 3.
            hkPrice.text = FormatFactory.formatPriceValue(item.priceHk, 2)
            usAdr.text = FormatFactory.formatPriceValue(item.priceUsHk, 2)
            vsHK.text = FormatFactory.formatPriceValue(item.change, 2)
            // getPriceTextColor returns a colour resource id, which ContextCompat.getColor
            // resolves. Colouring vsHK by change and upDownPercent by percentage overwrites any
            // colour left from an earlier item.
            vsHK.textColor = ContextCompat.getColor(vsHK.context, FormatFactory.getPriceTextColor(item.change))
            upDownPercent.text = FormatFactory.formatPercentageValue(item.percentage, 3)
            upDownPercent.textColor = ContextCompat.getColor(upDownPercent.context, FormatFactory.getPriceTextColor(item.percentage))
            // The listener is replaced on each bind, so a recycled holder sends the code of the
            // item it now shows. That code is stripped of parentheses the same way as the
            // displayed name.
            container.setOnClickListener {
                onItemClick.invoke(item.adrCode.replace("(", "").replace(")", ""))
            }
        }
    }
}
