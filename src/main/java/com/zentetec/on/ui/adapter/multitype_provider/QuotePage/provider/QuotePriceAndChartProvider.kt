/*
 * Binds a QuotePriceAndChart into a row that shows the current price, the change, the percent
 * change, a direction icon and a chart. All numbers are formatted with the decimalPlaces given to
 * the constructor (default 3) rather than a fixed constant, so one binder class can serve quotes
 * that need different precision. Clicks on the chart go to the onChartClick callback supplied by
 * the owner. The binding itself is done in the holder's bind.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.FormatFactory.Companion.formatPercentageValue
import com.zentetec.on.core.FormatFactory.Companion.getChangeValueFormat
import com.zentetec.on.core.FormatFactory.Companion.getPriceChangeIcon
import com.zentetec.on.core.FormatFactory.Companion.getPriceTextColor
import com.zentetec.on.core.FormatFactory.Companion.getValueFormat
import com.zentetec.on.customComponent.CusChartView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuotePriceAndChart
import me.drakeet.multitype.ItemViewBinder

/**
 *画图
 * decimalPlaces 默认的精度为3
 *
 * **/
class QuotePriceAndChartProvider(val decimalPlaces: Int = 3, private val onChartClick: () -> Unit) :
    ItemViewBinder<QuotePriceAndChart, QuotePriceAndChartProvider.QuotePriceViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuotePriceViewHolder {
        val view = inflater.inflate(R.layout.item_quote_price_chart, parent, false)
        return QuotePriceViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuotePriceViewHolder, item: QuotePriceAndChart) {
        holder.bind(item)
    }

    /**
     * The views are looked up once, when the holder is created, and every bind overwrites their
     * text, color, icon, chart data and visibility.
     */
    inner class QuotePriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txtStockPriceChange: CusTranslateTextView = itemView.findViewById(R.id.txtChange)
        val txtStockPriceChangePct: CusTranslateTextView = itemView.findViewById(R.id.txtPctChange)

        var txtStockPrice = itemView.findViewById<CusTranslateTextView>(R.id.txtStockPrice)
        var imgStockChange = itemView.findViewById<ImageView>(R.id.imgStockChange)
        var cusChartView = itemView.findViewById<CusChartView>(R.id.cusChartView)

        fun bind(item: QuotePriceAndChart) {
            // change must be non-null, or !! throws a NullPointerException. A single color derived
            // from change is applied to the price, the change and the percent change, so all three
            // always match.
            val colorId = getPriceTextColor(item.change!!)
            txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, colorId))
            txtStockPriceChange.setTextColor(ContextCompat.getColor(itemView.context, colorId))
            txtStockPriceChangePct.setTextColor(ContextCompat.getColor(itemView.context, colorId))

            /*****
             * 核心：对精度的使用：要使用multiType 动态规定的精度，而不是直接使用常量
             * ****/
            txtStockPrice.text = getValueFormat(item.currentPrice.toString(), decimalPlaces)
            // The change uses the same decimalPlaces as the price; with decimalPlaces 2 instead of
            // the default 3, both show one digit fewer.
            txtStockPriceChange.text =
                getChangeValueFormat(item.change!!, decimalPlaces)
            // The percent change is wrapped in parentheses so it reads as a note after the
            // absolute change.
            txtStockPriceChangePct.text =
                "(" + formatPercentageValue(
                    item.pctChange,
                    decimalPlaces
                ) + ")"
            // The icon is chosen from change converted to a string, whereas the color above is
            // chosen from the value itself.
            imgStockChange.setImageResource(getPriceChangeIcon(item.change.toString()))

            // The chart is shown only when data exists. INVISIBLE is used instead of GONE so the
            // chart keeps its space and the row height stays the same.
            if (item.chartData != null) {
                cusChartView.visibility = View.VISIBLE
                cusChartView.setChartData(item.chartData!!)
            } else {
                cusChartView.visibility = View.INVISIBLE
            }

            // The listener is set again on each bind and passes no row data, so onChartClick
            // cannot tell which item was clicked.
            cusChartView.setOnClickListener {
                onChartClick()
            }

        }
    }
}
