/*
 * Binds stock rows for a high/low list, using the multitype ItemViewBinder with the
 * top_20_stock_item layout. Each bind fills in the row: an alternating background, the name and
 * code, the price with its colour and icon, the change, the day range, volume and turnover, and up
 * to two indicator badges filtered by the current tab. When item.isExpand is set, the row also
 * loads chart and technical-analysis data through one shared MasterApiManager into the expand
 * view. The graph button only passes the row position to expandAction, and the expanded state
 * shown always follows item.isExpand at bind time. Async callbacks write only if the holder still
 * shows the requested stock code.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.data.gson.HighLowData
import com.zentetec.on.ui.ContentViewProvider.CustomViewHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.fragment.HighLowMainFragment

import kotlinx.android.synthetic.main.top_20_stock_item.view.*

import me.drakeet.multitype.ItemViewBinder

import org.jetbrains.anko.sdk25.coroutines.onClick

open class HighLowViewProvider(val expandAction: (idx: Int) -> Unit,
                          val onItemClick : (stockCode : String) -> Unit)
    : ItemViewBinder<HighLowData.StockBean, HighLowViewProvider.HighLowViewHolder>() {

    private var expandedPos = -1
    /**
     * Created once per binder and reached by every holder through the inner class, so all rows
     * share one API manager.
     */
    private val masterApiManager: MasterApiManager = MasterApiManager.create()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HighLowViewHolder {
        val view = inflater.inflate(R.layout.top_20_stock_item, parent, false)
        return HighLowViewHolder(view)
    }

    override fun onBindViewHolder(holder: HighLowViewHolder, item: HighLowData.StockBean) {
        holder.bind(item)
    }

    /**
     * Inner so holders can use the binder's masterApiManager, expandAction and onItemClick.
     */
    open inner class HighLowViewHolder(view: View) : CustomViewHolder(view) {
        val mainContainer = itemView.main_container
        val stockName = itemView.stock_name
        val stockCode = itemView.stock_code
        val change = itemView.change
        val pctChange = itemView.pct_change
        val volume = itemView.volume
        val turnover = itemView.turnover
        val highAndLow = itemView.high_and_low
        val btn_graph = itemView.btn_graph
        val expandView = itemView.cusExpandView
        val indicator1 = itemView.indicator1
        val indicator2 = itemView.indicator2
        val imgStockChange = itemView.imgStockChange
        val txtStockPrice = itemView.txtStockPrice
        /**
         * These capture the layout's own colour and icon when the holder is created, so a recycled
         * row with no valid price can be reset instead of keeping the previous stock's up/down
         * styling.
         */
        private val defaultPriceColors = txtStockPrice.textColors
        private val defaultChangeIcon = imgStockChange.drawable

        open fun bind(item : HighLowData.StockBean) {
            // Parity of adapterPosition alternates the rows, e.g. position 0 gets bg_white and
            // position 1 gets padding_color; the same colour is reused for the expand view's
            // padding below.
            val backgroundColor = if (adapterPosition % 2 == 0) ContextCompat.getColor(itemView.context, R.color.bg_white)
            else ContextCompat.getColor(itemView.context, R.color.padding_color)
            mainContainer.setBackgroundColor(backgroundColor)

            setIndicatorIcon(item)

            stockName.text = item.securityNameGCCS
            stockCode.text = item.securityCode

            val priceColor = FormatFactory.getPriceTextColor(item.priceChange)
            change.setTextColor(ContextCompat.getColor(itemView.context, priceColor))
            pctChange.setTextColor(ContextCompat.getColor(itemView.context, priceColor))

            val priceFormat = FormatFactory.formatPriceValue(item.nominalPrice, 3)
            txtStockPrice.text = priceFormat
            var highLow = "-"
            // Styling needs both the formatted price and the raw change to be real values; if
            // either is "-", the saved defaults are restored.
            if (priceFormat != "-" && item.priceChange != "-") {
                txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, FormatFactory.getPriceTextColor(item.priceChange)))
                imgStockChange.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.priceChange)))
            } else {
                txtStockPrice.setTextColor(defaultPriceColors)
                imgStockChange.setImageDrawable(defaultChangeIcon)
            }
            change.text = FormatFactory.getChangeValueFormat(item.priceChange)
            val low = FormatFactory.formatPriceValue(item.lowPrice, 3)
            val high = FormatFactory.formatPriceValue(item.highPrice, 3)
            // A zero on either side is detected by comparing with the formatted "0", so low "0"
            // and high "12.5" shows just "-".
            highLow = if (low != FormatFactory.formatPriceValue("0", 3)
                    && high != FormatFactory.formatPriceValue("0", 3)) {
                "${low} - ${high}"
            } else "-"

            highAndLow.text = highLow
            // percentageChange is inserted raw, so "1.25" shows as "(1.25%)" and a "-" shows as
            // "(-%)".
            pctChange.text = "(" + item.percentageChange + "%)"
            volume.text = FormatFactory.formatPriceValueForStock(item.sharesTraded, 2)
            turnover.text = FormatFactory.formatPriceValueForDollar(item.turnover, 2)

            btn_graph.setText(itemView.context.getString(R.string.record_expand), itemView.context.getString(R.string.btn_hide))
            btn_graph.visibility = View.VISIBLE
            // adapterPosition is read when the click happens, not captured at bind time, so the
            // callback gets the row's current position.
            btn_graph.setOnClickListener {
                expandAction(adapterPosition)
            }

            btn_graph.expand(item.isExpand)


            if (item.isExpand) {
                expandView.enablePaddingView(false, backgroundColor)
                // Every bind of an expanded row starts both downloads again; the chart request
                // passes no location.
                downloadChartData(item.securityCode, item.priceChange, null)
                download18TeachnicalAnalysis(item.securityCode, item.priceChange)
                expandView.visibility = View.VISIBLE
            }else {
                expandView.enablePaddingView(true, backgroundColor)
                expandView.visibility = View.GONE
            }

            // The whole row reports the stock code, while the graph button above handles expansion
            // separately.
            mainContainer.onClick {
                onItemClick(item.securityCode)
            }
        }

        /**
         * An indicator whose type matches the tab is kept only if the price has reached the tab's
         * threshold, and all other indicators are kept as they are. For example, on HighDay with
         * nominal "10.2" and tenDayHigh "10.5", TYPE_HIGH10 is dropped because 10.2 < 10.5. A null
         * indicatorList throws through the !! assertion.
         */
        private fun setIndicatorIcon(item: HighLowData.StockBean) {
            val filterList = ArrayList<QuoteIndicatorData.IndicatorItem>()
            item.indicatorList!!.forEach {
                if (tabTypeConverter(item.tabType) == it.indicatorType) {
                    when (item.tabType) {
                        HighLowMainFragment.HighLowType.HighDay -> {
                            // nominalPrice and the high/low fields are compared as numbers. A
                            // placeholder such as "-" leaves the indicator out.
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) >= (item.tenDayHigh.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                        // HighWeek is checked against yearHigh, which matches the TYPE_WEEK52_HIGH
                        // mapping in tabTypeConverter.
                        HighLowMainFragment.HighLowType.HighWeek -> {
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) >= (item.yearHigh.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                        HighLowMainFragment.HighLowType.HighMonth -> {
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) >= (item.monthHigh.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                        HighLowMainFragment.HighLowType.LowDay -> {
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) <= (item.tenDayLow.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                        // LowWeek is checked against monthLow, and LowMonth against yearLow, which
                        // match TYPE_MONTH_LOW and TYPE_WEEK52_LOW in tabTypeConverter.
                        HighLowMainFragment.HighLowType.LowWeek -> {
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) <= (item.monthLow.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                        HighLowMainFragment.HighLowType.LowMonth -> {
                            if ((item.nominalPrice.toDoubleOrNull() ?: return@forEach) <= (item.yearLow.toDoubleOrNull() ?: return@forEach)) {
                                filterList.add(it)
                            }
                        }
                    }
                } else {
                    filterList.add(it)
                }
            }
            // 如果有data才需要顯示
            if (!filterList.isEmpty()) {
                // Only the first two filtered indicators are shown, in list order, and any further
                // ones are not displayed.
                if (filterList.size == 1) {
                    indicator1.visibility = View.VISIBLE
                    indicator2.visibility = View.GONE
                    indicator1.setType(filterList[0].indicatorType!!, filterList[0].date)
                }
                if (filterList.size > 1) {
                    indicator1.visibility = View.VISIBLE
                    indicator2.visibility = View.VISIBLE
                    indicator1.setType(filterList[0].indicatorType!!, filterList[0].date)
                    indicator2.setType(filterList[1].indicatorType!!, filterList[1].date)
                }
            }
            // 不需顯示
            else {
                indicator1.visibility = View.GONE
                indicator2.visibility = View.GONE
            }
        }

        /**
         * Gives the indicator type that corresponds to each tab, so setIndicatorIcon can find the
         * one indicator that needs the threshold test. The when covers every HighLowType, so it
         * needs no else branch.
         */
        private fun tabTypeConverter(tabType : HighLowMainFragment.HighLowType):QuoteIndicatorData.IndicatorType {
            return when(tabType) {
                HighLowMainFragment.HighLowType.HighDay -> QuoteIndicatorData.IndicatorType.TYPE_HIGH10
                HighLowMainFragment.HighLowType.HighWeek -> QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH
                HighLowMainFragment.HighLowType.HighMonth -> QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH
                HighLowMainFragment.HighLowType.LowDay -> QuoteIndicatorData.IndicatorType.TYPE_LOW10
                HighLowMainFragment.HighLowType.LowWeek -> QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW
                HighLowMainFragment.HighLowType.LowMonth -> QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW
            }
        }

        /**
         * The response may arrive after this holder has been recycled for another stock, so the
         * chart is set only if the displayed code still equals the requested one. Errors are
         * ignored, which leaves the expand view as it was.
         */
        override fun downloadChartData(code : String, different : String, location : String?) {
            masterApiManager.getChartD1Data(code, location = location
                    , next = {
                if (stockCode.text.toString() == code) {
                    expandView.setChatdata(it)
                }
            }, error = {

            })
        }

        /**
         * The sign of the change picks which y1 bucket is shown: "0.15" uses up, "0" uses
         * unchange, and "-0.3" uses down. A change that does not parse, such as "-", sets nothing.
         * The same stale-holder check as in the chart download applies, and a missing up or down
         * value throws through the !! assertions.
         */
        override fun download18TeachnicalAnalysis(code: String, different : String) {
            masterApiManager.getTechnicalAnalysisData(code, complete = {

            }, next = {
                if (stockCode.text.toString() != code) return@getTechnicalAnalysisData
                val diff = different.toFloatOrNull() ?: return@getTechnicalAnalysisData
                if (diff > 0) {
                    expandView.setTechnicalData(it.y1.up.up!!, it.y1.up.down!!)
                }else if (diff == 0F) {
                    expandView.setTechnicalData(it.y1.unchange.up!!, it.y1.unchange.down!!)
                }else {
                    expandView.setTechnicalData(it.y1.down.up!!, it.y1.down.down!!)
                }
            }, error = {

            })
        }
    }
}
