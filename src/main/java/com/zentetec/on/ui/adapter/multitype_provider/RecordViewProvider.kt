/*
 * Binds each Record to a stock-list row through the multitype ItemViewBinder. onCreateViewHolder
 * inflates item_record. onBindViewHolder first calls ViewHolder.setData and then shows or hides
 * the edit controls. setData fills the price, change, range, turnover and volume text, the
 * indicator icons and the colours. For "HKWithDelay" rows it also fills an advert strip, and for
 * expanded rows a panel whose chart and technical data come from the binder's shared
 * MasterApiManager. Sort, lock, delete and expand gestures go to the constructor callbacks.
 * Asynchronous results are applied only while the recycled holder still shows the requested stock
 * code.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.core.FormatFactory.Companion.formatPercentageValue
import com.zentetec.on.core.FormatFactory.Companion.formatPriceValue
import com.zentetec.on.core.FormatFactory.Companion.formatPriceValueForDollar
import com.zentetec.on.core.FormatFactory.Companion.formatPriceValueForStock
import com.zentetec.on.core.FormatFactory.Companion.getOpearator
import com.zentetec.on.customComponent.CusExpandableView
import com.zentetec.on.customComponent.CusIndicatorIconView
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.config.AdvertConfig
import com.zentetec.on.ui.BtnDetail
import com.zentetec.on.ui.BtnExpand
import com.zentetec.on.ui.ContentViewProvider.CustomViewHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record
import com.zentetec.on.utilities.GsWarrantsHelper

import org.jetbrains.anko.sdk25.coroutines.onTouch

import me.drakeet.multitype.ItemViewBinder

/**
 * The three listener lambdas run only while a row is in edit mode. pageType picks which advert
 * config page (main or record) the rows read. A null expandAction hides the expand button on every
 * row.
 */
open class RecordViewProvider(
    val onSortListener: (holder: RecyclerView.ViewHolder) -> Unit,
    val onLockListener: (holder: RecyclerView.ViewHolder, item: Record) -> Unit,
    val onDeleteListener: (holder: RecyclerView.ViewHolder, item: Record) -> Unit,

    val pageType: PageType,
    val expandAction: ((item: Record) -> Unit)?
) : ItemViewBinder<Record, RecordViewProvider.ViewHolder>() {

    /**
     * Created once per binder. The inner ViewHolder instances all reach this one manager for their
     * downloads.
     */
    private val masterApiManager: MasterApiManager = MasterApiManager.Factory.create()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_record, parent, false))
    }

    /**
     * Edit listeners are attached again on every edit-mode bind, replacing the previous holder's
     * ones. Outside edit mode the old listeners stay attached, but layoutEdit is GONE, so they
     * cannot be reached.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Record) {
        holder.setData(item)

        if (item.recordHeader.isEditMode) {
            holder.layoutEdit.visibility = View.VISIBLE
            // Anko's onTouch runs its handler for every touch event on the button, such as down,
            // move and up. So onSortListener can fire several times during one gesture.
            holder.btnSort.onTouch { v, event ->
                onSortListener(holder)
            }

            holder.btnLock.setOnClickListener {
                onLockListener(holder, item)
            }

            holder.btnDelete.setOnClickListener {
                onDeleteListener(holder, item)
            }

            // adapterPosition is zero-based and the comparison is strict. With a limit of 10,
            // position 10 keeps the lock button and position 11 hides it.
            if (holder.adapterPosition > App.instance.getRecordRealLimit(item.stockRecordDB.stockLocation)) {
                holder.btnLock.visibility = View.GONE
            } else {
                holder.btnLock.visibility = View.VISIBLE
            }

            // The _tc or _sc drawable set follows the language setting. Only the lock icon also
            // depends on state, switching on stockRecordDB.lock.
            if (App.instance.settingHolder.isZh) {
                if (item.stockRecordDB.lock) {
                    holder.btnLock.setImageResource(R.drawable.btn_edit_lock_tc)
                } else {
                    holder.btnLock.setImageResource(R.drawable.btn_edit_unlock_tc)
                }
                holder.btnSort.setImageResource(R.drawable.btn_edit_sort_tc)
                holder.btnDelete.setImageResource(R.drawable.btn_edit_delete_tc)
            } else {
                if (item.stockRecordDB.lock) {
                    holder.btnLock.setImageResource(R.drawable.btn_edit_lock_sc)
                } else {
                    holder.btnLock.setImageResource(R.drawable.btn_edit_unlock_sc)
                }
                holder.btnSort.setImageResource(R.drawable.btn_edit_sort_sc)
                holder.btnDelete.setImageResource(R.drawable.btn_edit_delete_sc)
            }

        } else {
            holder.layoutEdit.visibility = View.GONE
        }
    }


    /**
     * An inner class, so it can read masterApiManager, pageType and expandAction from the binder.
     * Every view is looked up once, when the holder is constructed.
     */
    open inner class ViewHolder(view: View) : CustomViewHolder(view) {
        var container: ConstraintLayout = view.findViewById(R.id.container)
        var txtStockCode: CusTranslateTextView = view.findViewById(R.id.txtStockCode)
        var txtStockName: CusTranslateTextView = view.findViewById(R.id.txtStockName)
        var txtStockPrice: CusTranslateTextView = view.findViewById(R.id.txtStockPrice)
        var txtStockPriceChange: CusTranslateTextView = view.findViewById(R.id.txtStockPriceChange)
        var txtStockHighLow: CusTranslateTextView = view.findViewById(R.id.txtStockHighLow)
        var txtStockPctPriceChange: CusTranslateTextView =
            view.findViewById(R.id.txtStockPctPriceChange)

        var labelTurnover: CusTranslateTextView = view.findViewById(R.id.labelTurnover)
        var labelVolume: CusTranslateTextView = view.findViewById(R.id.labelVolume)

        var txtTurnover: CusTranslateTextView = view.findViewById(R.id.txtTurnover)
        var txtVolume: CusTranslateTextView = view.findViewById(R.id.txtVolume)

        var imgStockChange: ImageView = view.findViewById(R.id.imgStockChange)

        var layoutEdit: ConstraintLayout = view.findViewById(R.id.layoutEdit)
        var btnSort: ImageView = view.findViewById(R.id.btnSort)
        var btnDelete: ImageView = view.findViewById(R.id.btnDelete)
        var btnLock: ImageView = view.findViewById(R.id.btnLock)

        /**
         * adView and advertLayout both resolve R.id.adView, so they are the same view.
         * setAdvertData hides it through advertLayout, and setData shows it again through adView
         * on the next HKWithDelay bind.
         */
        var adView: ConstraintLayout = view.findViewById(R.id.adView)
        var advert_leftStock: CusTranslateTextView = view.findViewById(R.id.advert_leftStock)
        var advert_rightStock: CusTranslateTextView = view.findViewById(R.id.advert_rightStock)
        var seaerator: View = view.findViewById(R.id.separator)
        var sponsorName: CusTranslateTextView = view.findViewById(R.id.sponsorName)

        val expandView: CusExpandableView =
            itemView.findViewById(R.id.cusExpandView)
        val btnExpand: BtnExpand =
            itemView.findViewById(R.id.btnExpand)
        val btnDetail: BtnDetail =
            itemView.findViewById(R.id.btnDetail)
        val indicator1: CusIndicatorIconView =
            itemView.findViewById(R.id.indicator1)
        val indicator2: CusIndicatorIconView =
            itemView.findViewById(R.id.indicator2)

        val advertLayout: ConstraintLayout =
            view.findViewById(R.id.adView)


        /**
         * Shows at most two indicators, taken from the first two list entries, and ignores the
         * rest. Each shown entry needs a non-null indicatorType, or the !! throws. INVISIBLE
         * rather than GONE keeps the icons' space, so row layout does not shift.
         */
        private fun setIndicatorIcon(indicatorList: ArrayList<QuoteIndicatorData.IndicatorItem>?) {
            if (indicatorList.isNullOrEmpty()) {
                indicator1.visibility = View.INVISIBLE
                indicator2.visibility = View.INVISIBLE
            } else {
                when {
                    indicatorList.size == 1 -> {
                        indicator1.visibility = View.VISIBLE
                        indicator2.visibility = View.INVISIBLE

                        val indicatorType = indicatorList[0].indicatorType!!
                        indicator1.setType(indicatorType, indicatorList[0].date)
                    }

                    indicatorList.size > 1 -> {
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

                    else -> {
                        indicator1.visibility = View.INVISIBLE
                        indicator2.visibility = View.INVISIBLE
                    }
                }
            }
        }

        /**
         * Rewrites every field on each bind, because the holder may still show a previous record.
         * It also mutates item.record.indicatorList in place.
         */
        open fun setData(item: Record) {
            val stockInfo = item.record

            labelVolume.apply {
                text = labelVolume.context.getString(R.string.record_volume)
            }

            labelTurnover.apply {
                text = labelTurnover.context.getString(R.string.record_turnover)
            }

            txtStockCode.apply {
                text = stockInfo.code
            }

            txtStockName.apply {
                text = stockInfo.chi
            }

            txtStockPrice.apply {
                text =
                    formatPriceValue(
                        stockInfo.price,
                        3
                    )
            }

            // The leading '-' is stripped so formatPriceValue receives only the magnitude, and
            // getOpearator, given the original chg, supplies the sign. For example, "-0.25"
            // formats "0.25", with the operator taken from "-0.25". An empty chg is passed through
            // unchanged.
            txtStockPriceChange.apply {
                var diff = stockInfo.chg
                if (diff.isNotEmpty()) {
                    diff = if (diff[0] == '-') {
                        stockInfo.chg.substring(1)
                    } else {
                        stockInfo.chg
                    }
                }
                text =
                    getOpearator(stockInfo.chg) + formatPriceValue(
                        diff,
                        3
                    )
            }

            txtStockHighLow.apply {
                var dyl = formatPriceValue(stockInfo.dyl, 3)
                var dyh = formatPriceValue(stockInfo.dyh, 3)
                // The strings are compared after formatting, so a low or high that formats the
                // same as "0" at three decimals counts as missing. If either one is missing the
                // range shows "-". Otherwise it reads "low - high".
                text = if (dyl == formatPriceValue("0", 3) || dyh == formatPriceValue(
                        "0",
                        3
                    )
                ) "-" else "$dyl - $dyh"
            }

            txtStockPctPriceChange.apply {
                text =
                    "(" + formatPercentageValue(
                        stockInfo.pct_chg,
                        3
                    ) + ")"
            }

            txtTurnover.apply {
                text =
                    formatPriceValueForDollar(
                        stockInfo.tvr,
                        2
                    )
            }

            txtVolume.apply {
                text =
                    formatPriceValueForStock(
                        stockInfo.vol,
                        2
                    )
            }

            // The empty list is written back onto the record, so the suspend insert below and
            // later binds work on the same list.
            if (stockInfo.indicatorList == null) {
                stockInfo.indicatorList = arrayListOf()
            }

            // The flag matches "Y" or "y". Because the list is stored on the record, the
            // containsSuspend check is what stops every rebind from adding another suspend item at
            // index 0.
            if (stockInfo.sspnFlag.equals("Y", true)) {
                // 1. Check if TYPE_NOTICE_STOP exists in the list
                val containsSuspend =
                    stockInfo.indicatorList.any { it.indicatorType == QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP }

                // 2. If it doesn't exist, add it to the start of the list
                if (!containsSuspend) {
                    val suspendItem =
                        QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE_STOP)
                    stockInfo.indicatorList.add(0, suspendItem)
                }
            }
            setIndicatorIcon(stockInfo.indicatorList)

            // A single colour resource, chosen from the sign of chg, is applied to the price, the
            // change and the percentage change. The icon below is chosen from the same chg.
            var chgTxtColor: Int = FormatFactory.getPriceTextColor(stockInfo.chg)
            txtStockPrice.setTextColor(ContextCompat.getColor(itemView.context, chgTxtColor))
            txtStockPriceChange.setTextColor(ContextCompat.getColor(itemView.context, chgTxtColor))
            txtStockPctPriceChange.setTextColor(ContextCompat.getColor(itemView.context, chgTxtColor))

            imgStockChange.setImageResource(FormatFactory.getPriceChangeIcon(stockInfo.chg))

            // Only "HKWithDelay" rows show the expand button and the advert strip. The expand
            // button is hidden again further down when expandAction is null.
            if (item.location == "HKWithDelay") {
                btnExpand.visibility = View.VISIBLE
                adView.visibility = View.VISIBLE

                setAdvertData(item.gsWarrantsResultPair)
            } else {
                btnExpand.visibility = View.GONE
                adView.visibility = View.GONE
            }

            val bgRecordColor =
                ContextCompat.getColor(itemView.context, R.color.bg_record)

            btnExpand.apply {

                setText(
                    itemView.context.getString(R.string.record_expand),
                    itemView.context.getString(R.string.btn_hide)
                )
                setOnClickListener {
                    expandAction?.invoke(item)
                }
                expand(item.isExpand)
            }

            // An expanded row starts a chart download on every bind, with a null location. A
            // technical-analysis download is started as well for "HKWithDelay" rows.
            if (item.isExpand) {
                expandView.visibility = View.VISIBLE
                expandView.enablePaddingView(false, bgRecordColor)

                downloadChartData(stockInfo.code, stockInfo.chg, null)

                if (item.location == "HKWithDelay") {
                    download18TeachnicalAnalysis(stockInfo.code, stockInfo.chg)
                }
            } else {
                expandView.visibility = View.GONE
                expandView.enablePaddingView(true, bgRecordColor)
            }

            if (expandAction == null) {
                btnExpand.visibility = View.GONE
            }

            // Tapping the row, outside the edit buttons and advert texts that have their own
            // listeners, opens the quote screen for this code.
            container.setOnClickListener { goToQuoteActivity(stockInfo.code) }
        }

        /**
         * Downloads are asynchronous and holders are recycled. So the chart is set only if
         * txtStockCode still shows the same code when the callback runs. The error callback is
         * empty, so on failure the panel keeps whatever it showed before.
         */
        override fun downloadChartData(code: String, different: String, location: String?) {
            masterApiManager.getChartD1Data(code, location, {
                if (txtStockCode.text.toString() == code) {
                    expandView.setChatdata(it)
                }
            }, {

            })
        }

        /**
         * The same code check guards the success callback. chg parsed as a float selects the
         * bucket: "0.5" uses y1.up, "0" uses y1.unchange and "-1.2" uses y1.down. A non-numeric
         * chg or a null up/down value throws, and the catch swallows it, so no technical data is
         * set.
         */
        override fun download18TeachnicalAnalysis(code: String, different: String) {
            masterApiManager.getTechnicalAnalysisData(code, {
            }, {
                if (txtStockCode.text.toString() != code) return@getTechnicalAnalysisData
                try {
                    if (different.toFloat() > 0) {
                        expandView.setTechnicalData(
                            it.y1.up.up!!,
                            it.y1.up.down!!
                        )
                    } else if (different.toFloat() == 0f) {
                        expandView.setTechnicalData(
                            it.y1.unchange.up!!,
                            it.y1.unchange.down!!
                        )
                    } else {
                        expandView.setTechnicalData(
                            it.y1.down.up!!,
                            it.y1.down.down!!
                        )
                    }
                } catch (e: Exception) {

                }
            }, {

            })
        }


        /**
         * Requires AdvertConfigIns.config and its recordCellAdvert to be non-null; otherwise the
         * !! throws whenever a landing is looked up.
         */
        private val recordCellAdvert: AdvertConfig.RecordCellAdvert.Page
            get() {
                return when (pageType) {
                    PageType.Main -> AdvertConfigIns.config?.recordCellAdvert!!.main
                    PageType.Record -> AdvertConfigIns.config?.recordCellAdvert!!.record
                }
            }

        /**
         * Maps an advert stock's type to its landing value. "cbbc" and "warrant" read the current
         * page config, and any other type yields an empty string.
         */
        private fun getLanding(type: String): String {
            val page = recordCellAdvert
            return when (type) {
                "cbbc" -> {
                    page.cbbcLanding
                }

                "warrant" -> {
                    page.warrantLanding
                }

                else -> ""
            }
        }

        /**
         * Picks the tracking value from the page matching pageType, with the same non-null config
         * requirement as recordCellAdvert.
         */
        private fun getTracking(): String {
            return when (pageType) {
                PageType.Main -> AdvertConfigIns.config?.recordCellAdvert!!.main.tracking
                PageType.Record -> AdvertConfigIns.config?.recordCellAdvert!!.record.tracking
            }
        }

        /**
         * The activity is started from the application instance rather than an Activity. An
         * Activity launched from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
         */
        private fun goToQuoteActivity(stockCode: String) {
            val intent = Intent(App.instance, QuoteActivity::class.java)
            intent.putExtra("stockCode", stockCode)
            intent.putExtra("onRecordFragment", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            App.instance.startActivity(intent)
        }

        /**
         * Needs a loaded config, because showCellAdvert!! throws when config or recordCellAdvert
         * is null. The strip is filled only when the flag is true and a pair was supplied;
         * otherwise it is hidden. All colours are strings handed to Color.parseColor.
         */
        private fun setAdvertData(gsWarrantsResultPair: Pair<GsWarrants.Result?, GsWarrants.Result?>?) {
            if (AdvertConfigIns.config?.recordCellAdvert?.showCellAdvert!! && gsWarrantsResultPair != null) {
                val cellAdvert = AdvertConfigIns.config?.recordCellAdvert
                adView.setBackgroundColor(Color.parseColor(cellAdvert?.sponsorBGColor))
                sponsorName.apply {
                    text = App.instance.translate(cellAdvert?.sponsorName!!)
                    setTextColor(Color.parseColor(cellAdvert?.sponsorTextColor))
                }
                seaerator.setBackgroundColor(Color.parseColor(cellAdvert?.advertSeparateColor))

                advert_leftStock.apply {
                    setUI(this, gsWarrantsResultPair.first, cellAdvert?.advert1BGColor, cellAdvert?.advert1TextColor)
                }
                advert_rightStock.apply {
                    setUI(this, gsWarrantsResultPair.second, cellAdvert?.advert2BGColor, cellAdvert?.advert2TextColor)
                }
            } else {
                advertLayout.visibility = View.GONE
            }
        }


        // backgroundColor and textColor are colour strings parsed by Color.parseColor
        private fun setUI(
            view: CusTranslateTextView,
            wResult: GsWarrants.Result?,
            backgroundColor: String?,
            textColor: String?
        ) {
            // A null side clears the text, tag, click listener and background. Otherwise a
            // recycled view would keep showing, and reacting for, the previous row's advert.
            if (wResult == null) {
                view.text = ""
                view.tag = ""
                view.setOnClickListener(null)
                view.background = null
            } else {
                view.apply {
                    text =
                        String.format("%s %s", wResult.code, wResult.name)
                    // The tag keeps the advert's type alongside the view. The click handler reads
                    // wResult.type directly.
                    tag = wResult.type
                    setBackgroundColor(Color.parseColor(backgroundColor))
                    setTextColor(Color.parseColor(textColor))
                    setOnClickListener {
                        // getLanding and getTracking are read when the click happens, not at bind
                        // time, so they use whatever pageType config exists then.
                        GsWarrantsHelper.adClickAction(
                            itemView.context,
                            wResult.code,
                            getLanding(wResult.type),
                            getTracking(),
                            AdvertConfigIns.config?.recordCellAdvert?.inAppLanding!!
                        )
                    }
                }
            }
        }

    }

    /**
     * Selects which page of the record-cell advert config the rows use, in both recordCellAdvert
     * and getTracking.
     */
    enum class PageType {
        Main,
        Record
    }
}
