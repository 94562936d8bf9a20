/*
 * Binds each Top20StockData.top20Data item to a row inflated from item_main_page_top_20_item for a
 * multitype RecyclerView adapter. onCreateViewHolder inflates the row, and the ViewHolder looks up
 * its views once. onBindViewHolder hands the item to ViewHolder.setData, which fills the texts,
 * colours the price fields from the change value, shows up to two indicator icons and sets the row
 * click. The constructor's callback receives the item's s value, which is also the text shown as
 * the stock code.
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
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import me.drakeet.multitype.ItemViewBinder

/**
 * ViewHolder is an inner class so its click listener can reach onItemClick. Both the class and
 * setData are open, so subclasses can change how a row is filled.
 */
open class ContentMainPageTop5ItemProvider(
    val onItemClick: (String) -> Unit
) : ItemViewBinder<Top20StockData.top20Data, ContentMainPageTop5ItemProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params are resolved against it.
        val view = inflater.inflate(R.layout.item_main_page_top_20_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: Top20StockData.top20Data
    ) {
        holder.setData(item)
    }

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = itemView.findViewById(R.id.container)
        val stockName: CusTranslateTextView = itemView.findViewById(R.id.stock_name)
        val stockCode: CusTranslateTextView = itemView.findViewById(R.id.stock_code)
        val custom_price: CusTranslateTextView = itemView.findViewById(R.id.custom_price)
        val change: CusTranslateTextView = itemView.findViewById(R.id.change)
        val pctChange: CusTranslateTextView = itemView.findViewById(R.id.pct_change)
        val highAndLow: CusTranslateTextView = itemView.findViewById(R.id.high_and_low)
        var imgStockChange: ImageView = view.findViewById(R.id.imgStockChange)
        val indicator1: CusIndicatorIconView = itemView.findViewById(R.id.tag1)
        val indicator2: CusIndicatorIconView = itemView.findViewById(R.id.tag2)

        /**
         * Only the first two entries are shown, and any beyond index 1 are ignored. Each shown
         * entry must have a non-null indicatorType, or the !! throws.
         */
        private fun setIndicatorIcon(indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>?) {

            if (indicatorList.isNullOrEmpty()) {
                indicator1.visibility = View.GONE
                indicator2.visibility = View.GONE
            } else if (indicatorList.size == 1) {
                indicator1.visibility = View.VISIBLE
                indicator2.visibility = View.GONE
                indicator1.setType(
                    indicatorList[0].indicatorType!!,
                    indicatorList[0].date
                )
            } else if (indicatorList.size > 1) {
                indicator1.visibility = View.VISIBLE
                indicator2.visibility = View.VISIBLE
                indicator1.setType(
                    indicatorList[0].indicatorType!!,
                    indicatorList[0].date
                )
                indicator2.setType(
                    indicatorList[1].indicatorType!!,
                    indicatorList[1].date
                )
            }
        }

        open fun setData(item: Top20StockData.top20Data) {
            // Rows alternate by position: row 0 is white, row 1 uses padding_color and row 2 is
            // white again. If the holder has no position, adapterPosition is -1, and -1 % 2 is -1
            // in Kotlin, so the row gets the padding colour.
            if (adapterPosition % 2 == 0) {
                container.setBackgroundColor(Color.WHITE)
            }else{
                container.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.padding_color))
            }
            stockName.text = item.cn
            stockCode.text = item.s
            custom_price.text = FormatFactory.formatPriceValue(item.price, 3)
            change.text = FormatFactory.getChangeValueFormat(item.chg.toString())
            // The two values are joined with a dash, so 10.5 and 12.0 show as "10.5 - 12.0".
            highAndLow.text = "${item.dl} - ${item.dh}"
            pctChange.text = "(${FormatFactory.formatPercentageValue(item.chgP.toString(), 2)})"

            // A single colour resource, chosen from the change value, is applied to the price,
            // change and percentage, so all three always match.
            val priceColorTheme = FormatFactory.getPriceTextColor(item.chg.toString())
            custom_price.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    priceColorTheme
                )
            )
            change.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    priceColorTheme
                )
            )
            pctChange.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    priceColorTheme
                )
            )
            imgStockChange.setImageResource(FormatFactory.getPriceChangeIcon(item.chg))
            // A missing indicator list hides both indicator icons
            setIndicatorIcon(item.indicatorList)

            // The listener is replaced on every bind, so a recycled row reports the s of the item
            // it now shows rather than that of an earlier item.
            container.setOnClickListener {
                onItemClick.invoke(item.s)
            }
        }
    }
}
