/*
 * Binds each StockIndexData row in a multitype list: onCreateViewHolder inflates item_stock_index,
 * and onBindViewHolder hands the item to the holder's bind, which fills the name, price, change,
 * range and turnover. Three location and index checks decide whether a row gets the expand and
 * detail buttons, a turnover figure and a tap-through to QuoteActivity. Tapping the expand button
 * passes the row's position to expandAction. The item's isExpand flag then decides whether bind
 * shows the expandable view and fetches chart and technical data through the provider's shared
 * MasterApiManager.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zentetec.on.R
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusExpandableView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.StockIndexData
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.BtnDetail
import com.zentetec.on.ui.BtnExpand
import com.zentetec.on.ui.ContentViewProvider.CustomViewHolder
import me.drakeet.multitype.ItemViewBinder

//===================STOCK INDEX======================
open class StockIndexProvider(_location: String, private var expandAction : (Int)-> Unit) : ItemViewBinder<StockIndexData, StockIndexProvider.StockIndexViewHolder>() {
    /**
     * Written only by setExpandedPosition and read only by the debug log in bind.
     */
    private var expandedPos = -1
    /**
     * "cn" selects the mainland index set in the check methods. Any other value selects the
     * six-code set.
     */
    private var location : String = _location
    /**
     * One manager per provider, shared by all of its holders because the holder class is inner.
     */
    private val masterApiManager = MasterApiManager.create()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StockIndexViewHolder {
        val view = inflater.inflate(R.layout.item_stock_index, parent, false)
        return StockIndexViewHolder(view)
    }

    override fun onBindViewHolder(holder: StockIndexViewHolder, item: StockIndexData) {
        holder.bind(item)
    }

    fun setExpandedPosition(_expandedPos : Int) {
        expandedPos = _expandedPos
    }

    /**
     * Inner, so each holder reads the provider's location and masterApiManager and calls its
     * expandAction.
     */
    open inner class StockIndexViewHolder(view: View) : CustomViewHolder(view) {
        val mainContainer : ConstraintLayout = itemView.findViewById(R.id.main_container)
        val indexName: CusTranslateTextView = itemView.findViewById(R.id.index_name)
        val change: CusTranslateTextView = itemView.findViewById(R.id.change)
        val pct_change: CusTranslateTextView = itemView.findViewById(R.id.pct_change)
        val low_high: CusTranslateTextView = itemView.findViewById(R.id.high_and_low)
        val turnover_tag: CusTranslateTextView = itemView.findViewById(R.id.turnover_tag)
        val turnover: CusTranslateTextView = itemView.findViewById(R.id.turnover)
        val expandView: CusExpandableView = itemView.findViewById(R.id.cusExpandView)
        val btn_graph: BtnExpand = itemView.findViewById(R.id.btn_graph)
        val btn_detail : BtnDetail = itemView.findViewById(R.id.btnDetail)
        val imgStockChange: ImageView = itemView.findViewById(R.id.imgStockChange)
        val txtStockPrice: CusTranslateTextView = itemView.findViewById(R.id.txtStockPrice)
        /**
         * Captures the layout's original colour state list when the holder is built. bind restores
         * it for placeholder rows, so a recycled holder does not keep a direction colour from an
         * earlier item.
         */
        private val defaultPriceColors = txtStockPrice.textColors

        /**
         * Requests daily chart data for code and location and hands the result to expandView. The
         * failure callback is empty, so on failure the chart keeps whatever it last showed.
         */
        override fun downloadChartData(code: String, different: String, location : String?) {
            masterApiManager.getChartD1Data(
                code,
                location,
                { result ->
                    expandView.setChatdata(result)
                },
                {
                }
            )
        }

        /**
         * The first callback is empty. The second receives the data and the third handles failure.
         */
        override fun download18TeachnicalAnalysis(code: String, different : String) {
            masterApiManager.getTechnicalAnalysisData(
                code,
                {
                },
                {
                        // The sign of different picks the up, unchanged or down bucket of the
                        // technical data; a value that does not parse shows "-%" placeholders.
                        val diff = different.toFloatOrNull()
                        // Example: different "-1.25" parses to -1.25 and uses the y1.down bucket.
                        // "0.00" parses to 0f and uses y1.unchange. "-" gives null and shows the
                        // placeholders.
                        if (diff == null) {
                            expandView.setTechnicalData("-%", "-%")
                        } else if (diff > 0) {
                            val rsUp = it.y1.up.up!!
                            val rsDown = it.y1.up.down!!
                            expandView.setTechnicalData(rsUp, rsDown)
                        } else if(diff == 0f) {
                            val rsUp = it.y1.unchange.up!!
                            val rsDown = it.y1.unchange.down!!
                            expandView.setTechnicalData(rsUp, rsDown)
                        } else {
                            val rsUp = it.y1.down.up!!
                            val rsDown = it.y1.down.down!!
                            expandView.setTechnicalData(rsUp, rsDown)
                        }
                },
                {
                    // A failed request shows the same placeholders as an unparsable difference.
                    expandView.setTechnicalData("-%", "-%")
                }
            )
        }

        /**
         * Holders are recycled, so every branch below sets visibility, colour and clickability
         * both ways instead of relying on the layout defaults.
         */
        open fun bind(item: StockIndexData) {
            //Even odd background
            var backgroundColor = if (adapterPosition % 2 == 0) {
                ContextCompat.getColor(itemView.context, R.color.bg_white)
            } else {
                ContextCompat.getColor(itemView.context, R.color.padding_color)
            }
            // The same colour goes to expandView.enablePaddingView further down, so its padding
            // matches the row. Positions 0, 2, 4… use bg_white and odd positions use
            // padding_color.
            mainContainer.setBackgroundColor(backgroundColor)

            CLog.d("AdapterPos ", "${this.adapterPosition} ||| ${expandedPos}")

            indexName.text = item.big5Name

            // A colour resource id chosen from the difference. It is shared by the price, change
            // and percentage texts.
            val changeDirection = FormatFactory.getPriceTextColor(item.difference)

            //Display price + change icon
            txtStockPrice.text = item.value
            // A "-" placeholder in value or difference shows the default price colour and no change icon.
            if (item.value != "-" && item.difference != "-") {
                txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, changeDirection))
                // The icon is picked from the difference alone. It shows only when value and
                // difference both hold real data.
                imgStockChange.setImageDrawable(ContextCompat.getDrawable(itemView.context, FormatFactory.getPriceChangeIcon(item.difference)))
            } else {
                txtStockPrice.setTextColor(defaultPriceColors)
                imgStockChange.setImageDrawable(null)
            }

            //Display change + percentage
            change.setTextColor(ContextCompat.getColor(itemView.context, changeDirection))
            pct_change.setTextColor(ContextCompat.getColor(itemView.context, changeDirection))
            change.text = FormatFactory.getChangeValueFormat(item.difference)
            low_high.text = "${item.low} - ${item.high}"
            // The percentage is calculated from pc and value, not from the difference string.
            pct_change.text = FormatFactory.calcPercentage(item.pc, item.value, 3)

            //Display Expand view data
            if (checkDisplayExpandData(location, item.index)) {
                val recordExpand = itemView.context.getString(R.string.record_expand)
                val btnHide = itemView.context.getString(R.string.btn_hide)
                btn_graph.setText(recordExpand, btnHide)
                btn_graph.visibility = View.VISIBLE
                // adapterPosition is read when the tap happens, not when bind runs, so a row that
                // has moved since binding still reports its current position.
                btn_graph.setOnClickListener {
                    expandAction(adapterPosition)
                }
                btn_detail.visibility = View.VISIBLE

                // Keeps the button's expanded state in line with the item, including on recycled
                // holders.
                btn_graph.expand(item.isExpand)

                if (item.isExpand) {
                    expandView.enablePaddingView(false, backgroundColor)
                    // Every bind of an expanded row starts both downloads again.
                    downloadChartData(item.index, item.difference, item.location)
                    download18TeachnicalAnalysis(item.index, item.difference)
                    expandView.visibility = View.VISIBLE
                } else {
                    expandView.enablePaddingView(true, backgroundColor)
                    expandView.visibility = View.GONE
                }

                // Expandable rows always show turnover, whatever checkDisplayTurnover would
                // return.
                turnover.text = FormatFactory.formatPriceValueForDollar(item.turnover, 2)
                turnover_tag.visibility = View.VISIBLE
                turnover.visibility = View.VISIBLE
            } else {
                btn_graph.visibility = View.GONE
                btn_detail.visibility = View.GONE
                expandView.visibility = View.GONE
                // Without the expand section, "cn" rows always show turnover. Other locations show
                // it only for the six listed codes.
                if (checkDisplayTurnover(location, item.index)) {
                    turnover.text = FormatFactory.formatPriceValueForDollar(item.turnover, 2)
                    turnover_tag.visibility = View.VISIBLE
                    turnover.visibility = View.VISIBLE
                } else {
                    turnover_tag.visibility = View.GONE
                    turnover.visibility = View.GONE
                }
            }

            //Display Quote Activity
            if (checkQuoteData(location, item.index)) {
                mainContainer.setOnClickListener {
                    val intent = Intent(mainContainer.context, QuoteActivity::class.java)
                    intent.putExtra("stockCode", item.index)
                    intent.putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_INDEX)
                    mainContainer.context.startActivity(intent)
                }
            } else {
                // setOnClickListener makes the view clickable, so a holder that served a quotable
                // row earlier is switched off here.
                mainContainer.isClickable = false
            }
        }

        /**
         * Example: ("cn", "CSI300") gives true, ("cn", "HSI") gives false, and any non-"cn"
         * location with "VHSI" gives true.
         */
        fun checkDisplayExpandData(location: String, index: String): Boolean {
            if (location == "cn") {
                if (index == "SSECI" || index == "CSI300" || index == "SZSECNI") {
                    return true
                }
            } else {
                if (index == "HSI" || index == "HSCEI" || index == "HSTECH" || index == "GEM" ||
                    index == "HKL" || index == "VHSI") {
                    return true
                }
            }

            return false
        }

        /**
         * "cn" rows never open a quote. Other locations open one only for the six listed codes.
         */
        fun checkQuoteData(location: String, index: String): Boolean {
            var displayData = false

            if (location != "cn") {
                if (index == "HSI" || index == "HSCEI" || index == "HSTECH" || index == "GEM" ||
                    index == "HKL" || index == "VHSI") {
                    displayData = true
                }
            }
            return displayData
        }

        /**
         * Starts true, so every "cn" index shows turnover. For other locations it is reset to
         * false and set true again only for the six listed codes.
         */
        fun checkDisplayTurnover(location: String, index: String): Boolean {
            var displayData = true

            if (location != "cn") {
                displayData = false
                if (index == "HSI" || index == "HSCEI" || index == "HSTECH" || index == "GEM" ||
                    index == "HKL" || index == "VHSI") {
                    displayData = true
                }
            }
            return displayData
        }

    }
}
