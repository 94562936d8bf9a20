/*
 * Shows the warrants, CBBCs or other products tied to one stock or index, with a price header for
 * the underlying and a sortable list below. onViewCreated reads the code and type from the
 * arguments. It then fetches the header either as a stock quote (an all-digit code) or from the
 * index feed. Whichever header call finishes or fails then loads the related list. The list
 * response is parsed into resultList, copied into the adapter's shared items, and re-sorted
 * through orderingAction whenever the ordering bar changes. The type also picks which three
 * numeric columns are shown and which analytics event onResume sends.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.quote.QuoteRelWarrant
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteWarrantBean
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteRelWarrantProvider
import com.zentetec.on.utilities.StringManager
import kotlinx.android.synthetic.main.fragment_warrant_search_data.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class WarrantSearchDataFragment : BaseListFragment(), CusOrderingMenu.OrderingListener {
    /**
     * True only for "bear" and "bull". It is set by setOrderingBarByStockType and read by
     * formatResultData to choose the call price, gearing and conversion ratio columns instead of
     * strike price, premium and days, so it must be set before the list response is parsed.
     */
    private var isWarrant = false
    /**
     * Drawable resource id from FormatFactory.getPriceChangeIcon, applied to priceArrow once a
     * header response arrives.
     */
    private var r_priceArrow = 0
    /**
     * Holds a color resource id rather than a resolved color; it is resolved through
     * ContextCompat.getColor when the header is filled.
     */
    private var textColor = 0
    /**
     * Carries this fragment's requests; disposed in onDestroyView.
     */
    private val masterApiManager = MasterApiManager.create()
    /**
     * Same instance the adapter displays (assigned in initAdapter), so every change here must be
     * followed by notifyDataSetChanged.
     */
    private val items = Items()
    /**
     * Column labels for types other than bear and bull. A label's position in this list is the
     * selectedId handled in orderingAction, so indexes 2, 3 and 4 map to text3, text4 and text5 of
     * QuoteWarrantBean.
     */
    val warrantOrderingList1 = listOf(
        R.string.quote_ordering_code,
        R.string.quote_ordering_publisher,
        R.string.quote_ordering_exericse_price,
        R.string.quote_ordering_premium,
        R.string.quote_ordering_days
    )
    /**
     * Labels for bear and bull, with the same index-to-column mapping; here text3 to text5 hold
     * the call price, gearing ratio and conversion ratio.
     */
    val warrantOrderingList2 = listOf(
        R.string.quote_ordering_code,
        R.string.quote_ordering_publisher,
        R.string.quote_ordering_recovery_price,
        R.string.quote_ordering_ratio,
        R.string.quote_ordering_conversion_ration
    )
    private var type: String = ""
    private var stockCode: String = ""
    /**
     * Parsed rows kept apart from items. orderingAction sorts this list and copies it into items,
     * so it stays the source for every re-sort.
     */
    private var resultList: ArrayList<QuoteWarrantBean> = ArrayList()
    /**
     * Header values are cached so updateLanguage can restore the name on resume and onResume can
     * send it with analytics.
     */
    private var r_stockName = ""
    private var r_price = ""
    private var r_price_chg = ""
    private var r_price_chg_pct = ""

    /**
     * Pull-to-refresh reloads only the list; the header price is not fetched again.
     */
    override fun onRefresh() {
        super.onRefresh()
        getRelWarrantList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_warrant_search_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads three arguments: the landing tag under the landingParm string, plus "stockCode"
        // and "type". A missing string argument becomes the text "null" through toString(), which
        // then matches none of the type or code branches.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        stockCode = arguments!!.getString("stockCode").toString()
        type = arguments!!.getString("type").toString()
        initAdapter()
        setOrderingBarByStockType()

        // matches() needs the whole string to be digits, so "00700" goes to the stock quote and
        // "HSI" to the index feed. Both paths load the list when they end, so no direct list call
        // is needed here.
        if (stockCode.matches(Regex("\\d+"))) {
            getRealTimeStockPrice()
        } else {
            getIndexAllMobile()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests so their callbacks do not touch the views after they are gone.
        masterApiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()

        // Only "put", "bull", "bear" and "call" send an event. HSI and HSCEI log a fixed action;
        // any other code sends the code and cached name through urchin plus a Firebase event. The
        // !! fails with a NullPointerException if findUrchinByAction returns null.
        when(type) {
            "put" -> {
                when(stockCode) {
                    "HSI" -> AnalyticsHelper.logAction(context!!,502,"put_HSI")
                    "HSCEI" -> AnalyticsHelper.logAction(context!!,502,"put_HSCEI")
                    else -> {
                        AnalyticsHelper.sendUrchinWithStockCode(SiteMapIns.findUrchinByAction(502,"put_stock")!!,stockCode,r_stockName)
                        AnalyticsHelper.sendFirebaseLogEvent(context!!,502,"put_stock",stockCode)
                    }
                }
            }
            "bull" -> {
                when(stockCode) {
                    "HSI" -> AnalyticsHelper.logAction(context!!,502,"bull_HSI")
                    "HSCEI" -> AnalyticsHelper.logAction(context!!,502,"bull_HSCEI")
                    else -> {
                        AnalyticsHelper.sendUrchinWithStockCode(SiteMapIns.findUrchinByAction(502,"bull_stock")!!,stockCode,r_stockName)
                        AnalyticsHelper.sendFirebaseLogEvent(context!!,502,"bull_stock",stockCode)
                    }
                }
            }
            "bear" -> {
                when(stockCode) {
                    "HSI" -> AnalyticsHelper.logAction(context!!,502,"bear_HSI")
                    "HSCEI" -> AnalyticsHelper.logAction(context!!,502,"bear_HSCEI")
                    else -> {
                        AnalyticsHelper.sendUrchinWithStockCode(SiteMapIns.findUrchinByAction(502,"bear_stock")!!,stockCode,r_stockName)
                        AnalyticsHelper.sendFirebaseLogEvent(context!!,502,"bear_stock",stockCode)
                    }
                }
            }
            "call" -> {
                when(stockCode) {
                    "HSI" -> AnalyticsHelper.logAction(context!!,502,"call_HSI")
                    "HSCEI" -> AnalyticsHelper.logAction(context!!,502,"call_HSCEI")
                    else -> {
                        AnalyticsHelper.sendUrchinWithStockCode(SiteMapIns.findUrchinByAction(502,"call_stock")!!,stockCode,r_stockName)
                        AnalyticsHelper.sendFirebaseLogEvent(context!!,502,"call_stock",stockCode)
                    }
                }
            }
        }
    }

    /**
     * Re-applies language-dependent text on each resume: the ordering bar labels, the list rows,
     * the traditional or simplified real-time icon, and the cached stock name.
     */
    private fun updateLanguage() {
        ordering_bar.updateButton()
        adapter?.notifyDataSetChanged()

        if (App.getInstance().settingHolder.isZh) {
            realTimeIcon.setImageResource(R.drawable.notice_now_tc)
        } else {
            realTimeIcon.setImageResource(R.drawable.notice_now_sc)
        }
        stockName.text = r_stockName
    }

    private fun initAdapter() {
        rList.layoutManager = LinearLayoutManager(context)
        // One provider renders every QuoteWarrantBean; tapping a row opens the quote screen for
        // that row's code.
        adapter = MultiTypeAdapter().also{
            it.register(
                QuoteWarrantBean::class.java,
                QuoteRelWarrantProvider{ stockCode: String -> App.getInstance().goToQuoteActivity(context!!, stockCode) }
            )

            it.items = items
        }
        rList.adapter = adapter
        // The spinner starts on and is switched off only by the list callbacks in
        // getRelWarrantList, so it covers both the header request and the list request.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        setOrderingBarByStockType()
        ordering_bar.setListener(this)
    }

    /**
     * Index path: the feed carries both indexes, and the branch on stockCode picks HSI or HSCEI.
     * Any other non-numeric code returns from the callback early and leaves the header empty,
     * while complete still loads the list.
     */
    private fun getIndexAllMobile() {
        masterApiManager.getAllMobile(
            complete = { getRelWarrantList() },
            next = {
                when (stockCode) {
                    "HSI" -> {
                        r_stockName = getString(R.string.top_mobile_bar_hsi)
                        r_price = it.hsi.value
                        r_price_chg = it.hsi.difference
                        // The index feed gives no percentage, so it is derived from difference and
                        // pc via calIndexChangePct.
                        r_price_chg_pct =  calIndexChangePct(it.hsi.pc, it.hsi.difference)
                        r_priceArrow = FormatFactory.getPriceChangeIcon(it.hsi.difference)
                        textColor = FormatFactory.getPriceTextColor(it.hsi.difference)
                    }
                    "HSCEI" -> {
                        r_stockName = getString(R.string.top_mobile_bar_hscei)
                        r_price = it.hscei.value
                        r_price_chg = it.hscei.difference
                        r_price_chg_pct =  calIndexChangePct(it.hscei.pc, it.hscei.difference)
                        r_priceArrow = FormatFactory.getPriceChangeIcon(it.hscei.difference)
                        textColor = FormatFactory.getPriceTextColor(it.hscei.difference)
                    }
                    else -> return@getAllMobile
                }

                stockName.text = r_stockName

                price.text = r_price
                priceArrow.setImageDrawable(ContextCompat.getDrawable(context!!, r_priceArrow))
                priceChange.text = FormatFactory.getChangeValueFormat(r_price_chg)
                priceChangePct.text = "(" + FormatFactory.formatPercentageValue(r_price_chg_pct, 2) + ")"

                price.setTextColor(ContextCompat.getColor(context!!, textColor))
                priceChange.setTextColor(ContextCompat.getColor(context!!, textColor))
                priceChangePct.setTextColor(ContextCompat.getColor(context!!, textColor))
            },
            error = { getRelWarrantList() })
    }

    /**
     * Computes diff over pc times 100 as a Float string; for example, diff "120" and pc "24000"
     * give 120 / 24000 * 100 = "0.5". Both strings must parse as numbers, or toFloat() throws.
     */
    private fun calIndexChangePct(pc: String, diff: String): String {
        return (diff.toFloat() / pc.toFloat() * 100).toString()
    }

    /**
     * Stock path: the location from App is sent with the code, and both complete and error load
     * the list, so the list appears even when the quote fails.
     */
    private fun getRealTimeStockPrice() {
        val stockLocation = App.getInstance().getStockLocation(stockCode)
        masterApiManager.getStockDaily(
            stockCode,
            stockLocation,
            complete = { getRelWarrantList() },
            next = {
                //ADR
                if (!it.daily.usCode.isNullOrEmpty()) {
                    // A non-empty usCode takes precedence over uaCode. Only when both are empty
                    // are the Chinese name, real.np and the local change used.
                    r_stockName = it.calculation.usName
                    r_price = it.calculation.usPrice
                    r_price_chg = it.calculation.usChange
                    r_price_chg_pct = it.calculation.usPercentage

                    r_priceArrow = FormatFactory.getPriceChangeIcon(it.calculation.usChange)
                    textColor = FormatFactory.getPriceTextColor(it.calculation.usChange)
                    //PARENT STOCK
                } else if (!it.daily.uaCode.isNullOrEmpty()){
                    r_stockName = it.calculation.uaName
                    r_price = it.calculation.uaPrice
                    r_price_chg = it.calculation.uaChange
                    r_price_chg_pct = it.calculation.uaPercentage

                    r_priceArrow = FormatFactory.getPriceChangeIcon(it.calculation.uaChange)
                    textColor = FormatFactory.getPriceTextColor(it.calculation.uaChange)
                }else {
                    r_stockName =  it.daily.nameChi
                    r_price = it.real.np
                    r_price_chg = it.calculation.change
                    r_price_chg_pct = it.calculation.pctChange

                    r_priceArrow = FormatFactory.getPriceChangeIcon(it.calculation.change)
                    textColor = FormatFactory.getPriceTextColor(it.calculation.change)
                }

                try {
                    // Any exception while filling the header, such as the NullPointerException
                    // from context!! once the fragment is detached, is caught and the header views
                    // are hidden. The list still loads through complete.
                    stockName.text = r_stockName
                    price.text = r_price
                    priceArrow.setImageDrawable(ContextCompat.getDrawable(context!!, r_priceArrow))
                    priceChange.text = FormatFactory.getChangeValueFormat(r_price_chg)
                    priceChangePct.text = "(" + FormatFactory.formatPercentageValue(r_price_chg_pct, 2) + ")"

                    price.setTextColor(ContextCompat.getColor(context!!, textColor))
                    priceChange.setTextColor(ContextCompat.getColor(context!!, textColor))
                    priceChangePct.setTextColor(ContextCompat.getColor(context!!, textColor))
                } catch (e: Exception) {
                    realTimeIcon.visibility = View.INVISIBLE
                    stockName.visibility = View.INVISIBLE
                    priceArrow.visibility = View.INVISIBLE
                    priceChange.visibility = View.INVISIBLE
                    priceChangePct.visibility = View.INVISIBLE

                    price.visibility = View.INVISIBLE
                    priceChange.visibility = View.INVISIBLE
                    priceChangePct.visibility = View.INVISIBLE
                }
            },
            error = {
                getRelWarrantList() }
        )
    }

    /**
     * The three callbacks are complete, next and error, in that order. next replaces resultList
     * only when the response is non-empty. complete then publishes resultList, or shows the error
     * container if it is empty. error always shows the container, and every path ends the refresh
     * spinner.
     */
    private fun getRelWarrantList() {
        masterApiManager.getRelWarrantList(
            stockCode, type,
            {
                if (resultList.isNotEmpty()) {
                    items.addAll(resultList)
                    adapter?.notifyDataSetChanged()
                    // Asks the ordering bar for its default sort, whose initial column is the
                    // fourth label chosen in setOrderingBarByStockType.
                    ordering_bar.getDefaultSortingAction()
                } else {
                    // An empty resultList, whether from an empty response or no rows parsed, swaps
                    // the list for the error message.
                    swipeLayout.visibility = View.GONE
                    errorMessagecontainer.visibility = View.VISIBLE
                }
                swipeLayout.isRefreshing = false
            },
            {
                if (!it.isNullOrEmpty()) {
                    // items is cleared together with resultList, so the rows shown and the rows
                    // parsed stay in step until complete copies them across.
                    items.clear()
                    resultList.clear()
                    formatResultData(it)
                }

            },
            {
                swipeLayout.visibility = View.GONE
                errorMessagecontainer.visibility = View.VISIBLE
                swipeLayout.isRefreshing = false
            }
        )
    }

    /**
     * bear and bull use the CBBC labels; every other type, including an unknown one, uses the
     * warrant labels. Index 3 makes the gearing ratio or the premium the initial sort column.
     */
    private fun setOrderingBarByStockType() {
        when (type) {
            "bear", "bull" -> {
                isWarrant = true
                ordering_bar.setOrderingItem(warrantOrderingList2, warrantOrderingList2[3])
            }
            else -> {
                isWarrant = false
                ordering_bar.setOrderingItem(warrantOrderingList1, warrantOrderingList1[3])
            }
        }
    }

    /**
     * Maps each response row to a bean and appends it to resultList. Numeric columns go through
     * StringManager.optDouble with 0.00 as the fallback, so sorting compares doubles rather than
     * text.
     */
    private fun formatResultData(dataList: ArrayList<QuoteRelWarrant>) {
        var code: String
        var publisher: String
        var text3: String
        var text4: String
        var text5: String

        for (item in dataList) {
            code = item.sECURITYCODE
            publisher = item.iSSUER

            // The same bean fields hold different data depending on type, so the ordering bar
            // labels and these columns must agree with isWarrant.
            if (isWarrant) {
                text3 = item.cBBCCALLPRICE
                text4 = item.gEARINGRATIO
                text5 = item.cONVERSIONRATIO
            } else {
                text3 = item.sTRIKEPRICE
                text4 = item.pREMIUM
                text5 = item.dIFFDAY
            }

            resultList.add(
                QuoteWarrantBean(
                    code,
                    publisher,
                    StringManager.optDouble(text3, 0.00),
                    StringManager.optDouble(text4, 0.00),
                    StringManager.optDouble(text5, 0.00), isWarrant
                )
            )
        }
    }

    //Ordering Bar
    override fun orderingAction(item: OrderingItemData) {
        // items is emptied first and refilled from the sorted resultList, so the adapter shows the
        // rows in their new order. selectedId is the column index in the label list, and a
        // descending sort swaps the compareValues arguments.
        items.clear()
        when (item.selectedId) {
            //code
            0 -> {
                if (item.isDecs) {
                    // Lists of zero or one row are left as they are; the same guard repeats in
                    // every branch.
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(b.code, a.code)
                    })
                } else {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(a.code, b.code)
                    })
                }
            }
            //publisher
            1 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(b.publisher, a.publisher)
                    })
                } else {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(a.publisher, b.publisher)
                    })
                }
            }
            //text 3
            2 -> {
                if (item.isDecs) {
                    // text3 to text5 are doubles, so this is a numeric order; rows that got the
                    // 0.00 fallback sort as zero.
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(b.text3, a.text3)
                    })
                } else {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(a.text3, b.text3)
                    })
                }
            }
            //text 4
            3 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(b.text4, a.text4)
                    })
                } else {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(a.text4, b.text4)
                    })
                }
            }
            //text 5
            4 -> {
                if (item.isDecs) {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(b.text5, a.text5)
                    })
                } else {
                    if (resultList.size > 1) resultList.sortWith(Comparator { a: QuoteWarrantBean, b: QuoteWarrantBean ->
                        compareValues(a.text5, b.text5)
                    })
                }
            }
        }

        // Also runs when selectedId is outside 0 to 4, which republishes resultList in its current
        // order.
        items.addAll(resultList)
        adapter?.notifyDataSetChanged()
        // Refreshes the ordering bar's buttons after the sort.
        ordering_bar.updateButton()
    }
}
