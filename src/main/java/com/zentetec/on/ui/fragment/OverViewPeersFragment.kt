/*
 * Shows the peer stocks of one sector, chosen by the uuid and name arguments, as a sortable list
 * whose rows expand and carry indicator badges. onViewCreated reads the arguments and builds the
 * adapter and ordering bar in initView. selectDataFeed then requests the peer list, whose rows
 * collect in dataList. The indicator request tags those rows, and showRows then copies dataList
 * into items, the adapter's backing list. Sorting and pull-to-refresh also rebuild items from
 * dataList, so row positions in items line up with dataList.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.Top20BigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.Top20ViewProvider
import kotlinx.android.synthetic.main.fragment_overview_peers.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.text.SimpleDateFormat
import java.util.Locale

class OverViewPeersFragment : BaseListFragment(), CusOrderingMenu.OrderingListener {

    /**
     * Backing list handed to the adapter in initView; it is only ever cleared and refilled from
     * dataList.
     */
    private val items = Items()

    private val apiManager = MasterApiManager.create()

    /**
     * Defaults are replaced from the fragment arguments in onViewCreated; "all" is the value that
     * turns off fetching and refresh.
     */
    private var currentUUid = "all"
    private var currentName = "綜合企業"

    /**
     * Master list of rows as received; sorting and expand flags are applied here and then copied
     * into items.
     */
    private var dataList: ArrayList<Top20StockData.top20Data> = arrayListOf()

    private var expandedPosition = -1

    /**
     * Null until the indicator request delivers; top20ProviderIndicationMapping dereferences it
     * with !!, so the mapping must only run after the assignment.
     */
    private var indicatorList: IndicatorDataList? = null

    /**
     * Raw timestamp from the peer response in yyyyMMddHHmm form, reformatted for the footer; stays
     * empty if the response has no securities.
     */
    private var updateTime = ""

    override fun onRefresh() {
        super.onRefresh()

        // Both lists are emptied first because getUUIDList appends to dataList and showRows
        // appends to items; without this a refresh would show every row twice.
        dataList.clear()
        items.clear()
        adapter?.notifyDataSetChanged()
        selectDataFeed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_overview_peers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        landingData = SiteMapIns.findTagByID(404) as SiteMapConfig.Overview.Tag

        // Both arguments are required; a missing uuid or name throws at the !!.
        currentUUid = arguments!!.getString("uuid")!!
        currentName = arguments!!.getString("name")!!

        initView()

        selectDataFeed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()

        // Both analytics calls use site-map id 404 with the "sector" action; the !! throws if no
        // urchin is configured for that pair.
        AnalyticsHelper.sendUrchinWithSector(SiteMapIns.findUrchinByAction(404, "sector")!!, currentUUid, currentName)
        AnalyticsHelper.sendFirebaseLogEvent(context!!, 404, "sector", currentUUid)
    }

    private fun updateLanguage() {
        // Re-renders the ordering bar buttons and every row, so the rows re-read the big-font
        // setting through the linker when the fragment resumes.
        ordering_bar.updateButton()
        adapter?.notifyDataSetChanged()
    }

    private fun initView() {

        // For "all" no request is ever made, so the spinner is stopped and pull-to-refresh
        // disabled; otherwise the spinner starts at once to cover the first load started from
        // onViewCreated.
        if (currentUUid == "all") {
            swipeLayout.isRefreshing = false
            swipeLayout.isEnabled = false
        } else {
            swipeLayout.isRefreshing = true
            swipeLayout.isEnabled = true
            swipeLayout.setOnRefreshListener(this)
        }

        adapter = MultiTypeAdapter()

        // The first lambda receives the tapped row position; the second receives the value passed
        // on to goToQuoteActivity.
        val normalProvider = Top20ViewProvider(
            { position ->
                expandedPosition = position
                // Toggles only the tapped row and collapses the rest, so at most one row is
                // expanded; with row 2 open, tapping 2 closes it and tapping 4 closes 2 and opens
                // 4. Positions index dataList directly, which works because items holds the same
                // rows in the same order.
                for (i in dataList.indices) {
                    if (i == position) {
                        dataList[i].isExpand = !dataList[i].isExpand
                    } else {
                        dataList[i].isExpand = false
                    }
                }
                adapter?.notifyDataSetChanged()
            },
            {
                App.getInstance().goToQuoteActivity(context!!, it)
            }
        )

        // Same expand and open-quote behaviour as normalProvider, used when the big-font layout is
        // selected.
        val bigFontProvider = Top20BigFontViewProvider(
            { position ->

                expandedPosition = position
                for (i in dataList.indices) {
                    if (i == position) {
                        dataList[i].isExpand = !dataList[i].isExpand
                    } else {
                        dataList[i].isExpand = false
                    }
                }
                adapter?.notifyDataSetChanged()
            },
            {
                App.getInstance().goToQuoteActivity(context!!, it)
            }
        )

        // The layout setting decides which of the two binders renders each row
        adapter!!

            .register(Top20StockData.top20Data::class.java)
            .to(normalProvider, bigFontProvider)
            .withLinker { _, _ ->
                val layoutDisplay = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay
                // The returned number indexes the to(...) list: 1 picks bigFontProvider, and any
                // other setting falls back to 0, normalProvider. The preference is read again for
                // each row bound.
                if (layoutDisplay == "big_font") {
                    1
                } else {
                    0
                }
            }

        rList.adapter = adapter
        adapter?.items = items
        rList.layoutManager = LinearLayoutManager(context)

        // The order of this list fixes the selectedId values handled in orderingAction: 0 code, 1
        // price, 2 up, 3 up pct, 4 volume, 5 turnover.
        val orderList = listOf(
            R.string.ordering_code, R.string.ordering_price, R.string.ordering_up, R.string.ordering_up_pct,
            R.string.ordering_volume, R.string.ordering_turnover
        )

        // Up pct, index 3, is the initially selected ordering.
        ordering_bar.setOrderingItem(orderList, orderList[3])
        ordering_bar.setListener(this)
    }

    private fun getUUIDList() {
        apiManager.getPeerStockDataByUUID(
            currentUUid,
            {
                // getIndicatorList maps indicators onto dataList, so it relies on this lambda
                // running after the response lambda below has filled dataList.
                getIndicatorList()
            },
            {
                // Only the first element of the response is read; an empty security list adds
                // nothing and leaves updateTime unchanged.
                if (it[0].security.isNotEmpty()) {
                    updateTime = it[0].dateTime

                    for (i in it[0].security.indices) {
                        dataList.add(Top20StockData.top20Data(it[0].security[i]))
                    }
                }
            },
            {
                // On failure the spinner stops; pulling to refresh runs the request again.
                swipeLayout.isRefreshing = false
            }
        )
    }

    private fun getIndicatorList() {
        // dataList is copied into items only here, once the indicator request has run, with or
        // without indicators.
        val showRows = {
            items.addAll(dataList)
            adapter?.notifyDataSetChanged()
            swipeLayout.isRefreshing = false

            ordering_bar.getDefaultSortingAction()

            txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace(
                "(time)",
                CusDate().getDateFormat(
                    updateTime,
                    "yyyyMMddHHmm",
                    "yyyy/MM/dd   HH:mm"
                ),
                false
            )

            txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].right

            if (!adsIsLoaded) {
                // The flag is set before loading, so later runs of showRows, such as after a
                // refresh, skip loadBottomBanner.
                adsIsLoaded = true
                loadBottomBanner()
            }
        }
        // showRows is passed as the first callback and also called by the third, so rows appear
        // even when the indicator request fails. It appends the rows, stops the spinner and asks
        // the ordering bar for its default sort. It sets the left footer from footer type index 1
        // with "(time)" replaced by updateTime, converted from yyyyMMddHHmm to yyyy/MM/dd   HH:mm,
        // and the right footer as given. The !! throws if that remote config is absent.
        apiManager.getIndicatorList(
            showRows,
            {
                // Stored before mapping because top20ProviderIndicationMapping reads this field
                // rather than taking it as a parameter.
                indicatorList = it

                top20ProviderIndicationMapping(dataList)
            },
            { showRows() }
        )
    }

    /**
     * Rebuilds each row's badge list from scratch, so mapping again after a refresh does not stack
     * duplicates. Badges match on the stock code s and are added in a fixed order: daily crosses
     * and RSI, then the real high and low lists, then dividend, ex-date and notice.
     */
    private fun top20ProviderIndicationMapping(item: List<Top20StockData.top20Data>) {
        for (i in item.indices) {

            item[i].indicatorList = arrayListOf()

            // The daily lists hold entries with a code field, so find takes the first entry with
            // this row's code; the real lists below are tested with contains on the code itself.
            indicatorList!!.daily.goldenCross.find {
                it.code == item[i].s
            }?.let {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS))
            }

            indicatorList!!.daily.deathCross.find {
                it.code == item[i].s
            }?.let {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS))
            }

            indicatorList!!.daily.rsiOverBought.find {
                it.code == item[i].s
            }?.let {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY))
            }

            indicatorList!!.daily.rsiOverSold.find {
                it.code == item[i].s
            }?.let {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL))
            }

            if (indicatorList!!.real.yearHigh.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH))
            }

            if (indicatorList!!.real.yearLow.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW))
            }

            if (indicatorList!!.real.monthHigh.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH))
            }

            if (indicatorList!!.real.monthLow.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW))
            }

            if (indicatorList!!.real.tenDayHigh.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_HIGH10))
            }

            if (indicatorList!!.real.tenDayLow.contains(item[i].s)) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_LOW10))
            }

            indicatorList!!.div.find {
                it.code == item[i].s
            }?.let {
                // A missing dividend date, like a missing ex-date below, becomes an empty string
                // on the badge rather than null.
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DIV, it.divDate ?: ""))
            }

            indicatorList!!.exDate.find {
                it.code == item[i].s
            }?.let {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_EXDATE, it.exDate ?: ""))
            }

            indicatorList!!.notice.find {
                it.code == item[i].s
            }?.let {
                // meetingDate is parsed as yyyy-MM-dd and written as dd/M, the day with two digits
                // and the month without a leading zero. A null date becomes "", which parse
                // rejects; any parse failure leaves an empty label, but the badge is still added.
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
                val cusFormat = SimpleDateFormat("dd/M")
                val retVal: String = try {
                    cusFormat.format(formatter.parse(it.meetingDate ?: ""))
                } catch (e: Exception) {
                    ""
                }

                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE, retVal))
            }
        }
    }

    private fun selectDataFeed() {
        // Only a specific sector uuid is fetched; "all" leaves dataList empty.
        if (currentUUid != "all") {
            getUUIDList()
        }
    }

    override fun orderingAction(item: OrderingItemData) {

        items.clear()

        when (item.selectedId) {
            0 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.s.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.s.toDouble() }
                }
            }
            1 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.price.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.price.toDouble() }
                }
            }
            2 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.chg.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.chg.toDouble() }
                }
            }
            3 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.chgP.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.chgP.toDouble() }
                }
            }

            4 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.vol.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.vol.toDouble() }
                }
            }
            5 -> {
                if (item.isDecs) {
                    if (dataList.size > 1) dataList.sortByDescending { it.to.toDouble() }
                } else {
                    if (dataList.size > 1) dataList.sortBy { it.to.toDouble() }
                }
            }
        }
        items.addAll(dataList)
        adapter?.notifyDataSetChanged()
        ordering_bar.updateButton()
    }
}
