/*
 * Renders each top-20 stock entry as one list row showing name, code, price, change, percent
 * change, volume, turnover, day range, up to two indicator icons and an optional inline advert
 * icon. The row's expand button passes the holder's adapter position to expandAction. Whether the
 * row is open is read from item.isExpand on every bind, so the expanded state lives in the data
 * item. An open row downloads chart and technical-analysis data through the provider's shared
 * MasterApiManager and pushes the results into its expandable view. Tapping the row passes the
 * stock code to onItemSelect.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusExpandableView
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.advert.AdvertType
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.ui.BtnExpand
import com.zentetec.on.ui.ContentViewProvider.CustomViewHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.utilities.GlideUtil

import me.drakeet.multitype.ItemViewBinder

/**
 * expandAction receives the adapter position of the row whose expand button was tapped, and
 * onItemSelect receives the item's stock code s.
 */
open class Top20ViewProvider(private var expandAction: (position: Int) -> Unit,
                        val onItemSelect: (String) -> Unit) : ItemViewBinder<Top20StockData.top20Data, Top20ViewProvider.Top20ViewHolder>() {

    private var expandedPos = -1

    /**
     * One API manager per provider, reached by every holder through the inner class for both the
     * chart and the technical-analysis downloads.
     */
    private val masterApiManager = MasterApiManager.create()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Top20ViewHolder {
        // attachToRoot is false because the list attaches the row view itself.
        val view = inflater.inflate(R.layout.top_20_stock_item, parent, false)
        return Top20ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Top20ViewHolder, item: Top20StockData.top20Data) {
        holder.bind(item)
    }

    /**
     * Inner so holders can use the provider's masterApiManager and callbacks; each view is looked
     * up once when the holder is created, not on every bind.
     */
    open inner class Top20ViewHolder(view: View) : CustomViewHolder(view) {
        val mainContainer = itemView.findViewById<RelativeLayout>(R.id.main_container)
        val volumeLabel = itemView.findViewById<CusTranslateTextView>(R.id.volumeLabel)
        val turnoverLabel = itemView.findViewById<CusTranslateTextView>(R.id.turnoverLabel)
        val stockName = itemView.findViewById<CusTranslateTextView>(R.id.stock_name)
        val stockCode = itemView.findViewById<CusTranslateTextView>(R.id.stock_code)
        val change = itemView.findViewById<CusTranslateTextView>(R.id.change)
        val pctChange = itemView.findViewById<CusTranslateTextView>(R.id.pct_change)
        val volume = itemView.findViewById<CusTranslateTextView>(R.id.volume)
        val turnover = itemView.findViewById<CusTranslateTextView>(R.id.turnover)
        val highAndLow = itemView.findViewById<CusTranslateTextView>(R.id.high_and_low)
        val btn_graph = itemView.findViewById<BtnExpand>(R.id.btn_graph)
        val expandView = itemView.findViewById<CusExpandableView>(R.id.cusExpandView)
        val indicator1 = itemView.findViewById<CusIndicatorIconView>(R.id.indicator1)
        val indicator2 = itemView.findViewById<CusIndicatorIconView>(R.id.indicator2)
        val bnpInlineIcon = itemView.findViewById<ImageView>(R.id.bnp_inline_icon)
        val imgStockChange = itemView.findViewById<ImageView>(R.id.imgStockChange)
        val txtStockPrice = itemView.findViewById<CusTranslateTextView>(R.id.txtStockPrice)

        open fun bind(item: Top20StockData.top20Data) {
            volumeLabel.text = volumeLabel.context.getString(R.string.tab_volume)
            turnoverLabel.text = turnoverLabel.context.getString(R.string.tab_turnover)
            // Stripes the rows by position: even positions get bg_white and odd ones
            // padding_color, so position 3 is padding_color. The same colour is later handed to
            // the expandable view's padding.
            val color: Int = if (adapterPosition % 2 == 0) ContextCompat.getColor(itemView.context, R.color.bg_white)
            else ContextCompat.getColor(itemView.context, R.color.padding_color)
            mainContainer.setBackgroundColor(color)
            stockName.text = item.cn
            stockCode.text = item.s
            val chgColor:Int
            // A change of "-" means no value and gets the neutral news-title colour; any other
            // string gets the colour FormatFactory picks for it.
            chgColor = if(item.chg=="-"){
                R.color.news_title_text_color
            }else{
                FormatFactory.getPriceTextColor(item.chg)
            }

            change.setTextColor(ContextCompat.getColor(itemView.context, chgColor))
            pctChange.setTextColor(ContextCompat.getColor(itemView.context, chgColor))
            val formatPrice=FormatFactory.formatPriceValue(item.price, 3)
            txtStockPrice.setText(formatPrice)
            // The price colour and the change arrow are only applied when both the formatted price
            // and the change have a value.
            if(formatPrice!="-" && item.chg!="-"){


                txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, FormatFactory.getPriceTextColor(item.chg)))
                imgStockChange.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.chg)))
            }

            change.text = FormatFactory.getChangeValueFormat(item.chg)
            val dlTemp = FormatFactory.formatPriceValue(item.dl, 3)
            val dhTemp = FormatFactory.formatPriceValue(item.dh, 3)
            val dayHighLowTemp = when {
                // Compares against the formatted zero so that the match uses the formatter's own
                // output; for example, dl "0" with dh "12.5" shows "-" instead of a range.
                dlTemp == FormatFactory.formatPriceValue("0", 3) || dhTemp == FormatFactory.formatPriceValue("0", 3) -> "-"
                else -> "$dlTemp - $dhTemp"
            }
            highAndLow.text = dayHighLowTemp
            // Wraps the formatted percent change as "(value%)".
            pctChange.text = "(" + FormatFactory.getChangeValueFormat(item.chgP.toString()) + "%)"
            volume.text = FormatFactory.formatPriceValueForStock(item.vol, 2)
            turnover.text = FormatFactory.formatPriceValueForDollar(item.to, 2)

            setIndicatorIcon(item.indicatorList)
            // Empty listeners make the indicator icons clickable but inert, replacing any listener
            // set on this view earlier.
            indicator1.setOnClickListener {}
            indicator2.setOnClickListener {}
            btn_graph.setText(itemView.context.getString(R.string.record_expand), itemView.context.getString(R.string.btn_hide))
            btn_graph.visibility = View.VISIBLE
            // adapterPosition is read when the tap happens, not at bind time, so the callback gets
            // the row's position at that moment.
            btn_graph.setOnClickListener {
                expandAction(adapterPosition)
            }
            btn_graph.expand(item.isExpand)
            // An expanded row starts both downloads again on every bind; their results arrive
            // later through callbacks that fill expandView. The padding view is shown only while
            // the row is collapsed.
            if (item.isExpand) {
                expandView.enablePaddingView(false, color)
                downloadChartData(item.s, item.chg, null)
                download18TeachnicalAnalysis(item.s, item.chg)
                expandView.visibility = View.VISIBLE
            } else {
                expandView.enablePaddingView(true, color)
                expandView.visibility = View.GONE
            }

            mainContainer.setOnClickListener {
                onItemSelect.invoke(item.s)
            }

            //Bnp ad
            bnpInlineIcon.visibility = if (item.inBnpList) View.VISIBLE else View.GONE
            // The config chain is checked with safe calls here; the lines below read it again with
            // !! on the assumption that it has not become null in the meantime.
            val adConfig = AdvertConfigIns.config
            val bnpAdConfig = adConfig?.top20Advert?.bnp

            if (bnpAdConfig != null) {
                GlideUtil().loadImageAsBitmap(itemView.context, AdvertConfigIns.config!!.top20Advert.bnp.inlineIconPath, bnpInlineIcon)

                bnpInlineIcon.setOnClickListener {
                    // The URL is read from the current config when the icon is tapped and is
                    // logged before the empty check, so an empty URL is still logged but opens no
                    // browser.
                    val url = AdvertConfigIns.config!!.top20Advert.bnp.landingUrl
                    App.getInstance().ADLog(url, AdvertType.FullLink)
                    if (url.isNotEmpty()) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        itemView.context.startActivity(browserIntent)
                    }
                }
            }

        }

        /**
         * Shows at most two indicators: null or empty hides both, one item shows only the first,
         * and two or more show the first two, so a list of three displays items 0 and 1.
         */
        private fun setIndicatorIcon(indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>?) {
            if (indicatorList == null) {
                indicator1.visibility = View.GONE
                indicator2.visibility = View.GONE
                return
            }

            if (!indicatorList.isEmpty()) {

                if (indicatorList.size == 1) {
                    indicator1.visibility = View.VISIBLE
                    indicator2.visibility = View.GONE
                    indicator1.setType(indicatorList[0].indicatorType!!, indicatorList[0].date)
                }
                if (indicatorList.size > 1) {
                    indicator1.visibility = View.VISIBLE
                    indicator2.visibility = View.VISIBLE
                    indicator1.setType(indicatorList[0].indicatorType!!, indicatorList[0].date)
                    indicator2.setType(indicatorList[1].indicatorType!!, indicatorList[1].date)
                }

            } else {
                indicator1.visibility = View.GONE
                indicator2.visibility = View.GONE
            }

        }

        /**
         * The change string is not used here, and the location is passed through as given (bind
         * passes null). The failure callback is empty, so a failed request leaves the chart as it
         * was.
         */
        override fun downloadChartData(code: String, different: String, location: String?) {
            this@Top20ViewProvider.masterApiManager.getChartD1Data(
                    code,
                    location,
                    {
                        expandView.setChatdata(it)
                    }, {

            }
            )
        }

        /**
         * Of the three callbacks, only the middle one does anything; the first and last are left
         * empty.
         */
        override fun download18TeachnicalAnalysis(code: String, different: String) {
            masterApiManager.getTechnicalAnalysisData(
                    code,
                    { },
                    {
                        // Picks the up, unchanged or down bucket of y1 by the sign of the change;
                        // a change that does not parse, such as the no-value dash, sets nothing.
                        val diff = different.toFloatOrNull() ?: return@getTechnicalAnalysisData
                        // For example, "0.12" selects y1.up, "-0.35" selects y1.down, and "0.00"
                        // parses to 0f and selects y1.unchange.
                        if (diff > 0) {
                            val up = it.y1.up.up!!
                            val down = it.y1.up.down!!
                            expandView.setTechnicalData(up, down)
                        } else if (diff == 0f) {
                            val up = it.y1.unchange.up!!
                            val down = it.y1.unchange.down!!
                            expandView.setTechnicalData(up, down)
                        } else {
                            val up = it.y1.down.up!!
                            val down = it.y1.down.down!!
                            expandView.setTechnicalData(up, down)
                        }
                    },
                    {})
        }
    }
}
