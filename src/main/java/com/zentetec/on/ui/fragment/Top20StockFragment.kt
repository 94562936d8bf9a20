/*
 * Shows four ranked stock lists (up, down, volume, turnover) for the market and security type
 * taken from the landing argument, with one list visible at a time. Data moves in a chain:
 * downloadData fills four buffers, downloadTop20BnpList can then flag rows, getIndicatorList
 * attaches badges, and showRows copies the selected tab's buffer into dataList. The rows reach the
 * adapter only through orderingAction, which sorts dataList and refills items. The buffers survive
 * tab switches and are emptied only by onRefresh, while currentType picks the tab, the analytics
 * action and the banner zones.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.Top20BigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.Top20ViewProvider
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_top20_stock.*
import me.drakeet.multitype.Items

class Top20StockFragment : BaseListFragment(), CusOrderingMenu.OrderingListener {

    /**
     * Index of the selected tab, 0 to 3 in the order up, down, volume, turnover; it indexes
     * urchinActionList and the banner zone arrays directly.
     */
    private var currentType = 0
    /**
     * Set by the second callback of getIndicatorList; top20ProviderIndicationMapping dereferences
     * it with !! and so must run only after it is assigned.
     */
    private var indicatorList: IndicatorDataList? = null

    /**
     * Backing list handed to the adapter in initView. Several paths clear it, but only
     * orderingAction adds rows back, copied from dataList.
     */
    private val items = Items()

    private lateinit var provider: Top20ViewProvider
    private lateinit var bigFontProvider: Top20BigFontViewProvider

    /**
     * Defaults, overwritten in onViewCreated from the landing parameters; "hk" also chooses the
     * first footer entry in updateFooter.
     */
    private var location = "hk"
    private var stock = "stock"

    private val apiManager = MasterApiManager.Factory.create()

    /**
     * Rows of the visible tab. It holds the same objects as the matching buffer, so isExpand flags
     * set here are still there when the user returns to that tab.
     */
    private var dataList = ArrayList<Top20StockData.top20Data>()

    /**
     * Buffers filled with addAll in downloadData, so they must be empty before each download or
     * rows would be doubled; onRefresh clears them for that reason.
     */
    private var upList = ArrayList<Top20StockData.top20Data>()
    private var downList = ArrayList<Top20StockData.top20Data>()
    private var volumeList = ArrayList<Top20StockData.top20Data>()
    private var turnoverList = ArrayList<Top20StockData.top20Data>()

    private var expandedPosition = -1

    /**
     * The entry order matches orderingAction's selectedId cases: code, price, change, change
     * percent, volume, turnover.
     */
    private val orderingBarList = listOf(R.string.ordering_code, R.string.ordering_price, R.string.ordering_up, R.string.ordering_up_pct, R.string.ordering_volume, R.string.ordering_turnover)

    /**
     * Replaces the "(time)" placeholder in the left footer text.
     */
    private var updateTime = ""

    /**
     * Analytics action names, in the same order as the tab indices in currentType.
     */
    private val urchinActionList = arrayOf("up", "down", "volume", "turnover")

    /**
     * The lists are emptied and the adapter notified before the new download, so the user never
     * sees stale rows mixed with fresh ones.
     */
    override fun onRefresh() {
        super.onRefresh()
        upList.clear()
        downList.clear()
        volumeList.clear()
        turnoverList.clear()

        dataList.clear()
        items.clear()
        adapter?.notifyDataSetChanged()
        downloadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top20_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Precondition: the arguments must hold a SiteMapConfig.Overview.Tag under the landingParm
        // key, and its key lookup must give at least two entries (location, then stock). Otherwise
        // the !!, the cast or the indexing throws.
        arguments!!.also {
            landingData = it.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
            val landingParms = App.instance.getKey(landingData!!.landingParm)
            location = landingParms[0]
            stock = landingParms[1]
        }

        // initView must run before downloadData, because the download callbacks use swipeLayout,
        // ordering_bar and the adapter that it sets up.
        loadTranspage()

        initView()

        downloadData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request callbacks touch this fragment's views, so the API manager is disposed
        // together with the view.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Logs the current tab's action on every resume, as well as on each tab click.
        AnalyticsHelper.logAction(context!!, landingData, urchinActionList[currentType])
    }

    /**
     * Reads the strings again from resources and rebinds the rows, so a language or
     * display-setting change made while paused shows up on return.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        tab_up.text = tab_up.context.getString(R.string.tab_up)
        tab_down.text = tab_down.context.getString(R.string.tab_down)
        tab_volume.text = tab_volume.context.getString(R.string.tab_volume)
        tab_turnover.text = tab_turnover.context.getString(R.string.tab_turnover)
        updateFooter()
        ordering_bar.updateButton()
    }

    /**
     * Uses footer entry 0 for "hk" and entry 1 for any other location. For example, a left text
     * "As of (time)" with updateTime "X" becomes "As of X". A missing config, null list or short
     * list throws inside the try and is swallowed, leaving the footer text unchanged.
     */
    private fun updateFooter() {
        try {
            if (location == "hk") {
                txt_footer_left.text = BasicConfigIns.config?.remoteSetting?.footerType?.type!![0].left.replace("(time)", updateTime)
                txt_footer_right.text = BasicConfigIns.config?.remoteSetting?.footerType?.type!![0].right
            } else {
                txt_footer_left.text = BasicConfigIns.config?.remoteSetting?.footerType?.type!![1].left.replace("(time)", updateTime)
                txt_footer_right.text = BasicConfigIns.config?.remoteSetting?.footerType?.type!![1].right
            }
        } catch (e: Exception) {
        }
    }

    private fun initView() {
        // The spinner stays on until showRows in getIndicatorList turns it off.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        rList.layoutManager = LinearLayoutManager(context)

        // The row click toggles the clicked row and collapses every other one, so at most one row
        // is expanded. Clicking the same position twice expands it and then collapses it; the
        // position is used as an index into dataList.
        provider = Top20ViewProvider({ position ->
            expandedPosition = position
            for (i in 0 until dataList.size) {
                if (i == position) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()
        }, {
            // The second handler receives the row's data and opens its quote screen.
            App.instance.goToQuoteActivity(context!!, it)
        })

        // Same expand and open behavior as the normal provider, so both layouts act alike.
        bigFontProvider = Top20BigFontViewProvider({ position ->
            expandedPosition = position
            for (i in 0 until dataList.size) {
                if (i == position) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()
        }, {
            App.instance.goToQuoteActivity(context!!, it)
        })

        adapter = OpxAdMultiTypeAdapter(context!!)

        // Use the big-font row layout when that display setting is chosen
        adapter!!
                .register(Top20StockData.top20Data::class.java)
                .to(provider, bigFontProvider)
                .withLinker { parent, data ->
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font")
                        // The linker returns an index into the providers given to to(): 1 picks
                        // bigFontProvider and 0 picks provider. It runs per item, so a setting
                        // change takes effect on the next notifyDataSetChanged.
                        1
                    else
                        0
                }
        // The adapter shares this same Items instance, so clearing or filling items changes what
        // it shows after a notify.
        adapter?.items = items
        rList.adapter = adapter

        // The initial sort is change percent, the same one setListItemByCurrentPosition picks for
        // the up tab.
        ordering_bar.setOrderingItem(orderingBarList, orderingBarList[3])
        ordering_bar.setListener(this)

        tabColorMap()
        tab_up.setOnClickListener {
            tabClickAction(it)
        }
        tab_down.setOnClickListener {
            tabClickAction(it)
        }
        tab_volume.setOnClickListener {
            tabClickAction(it)
        }
        tab_turnover.setOnClickListener {
            tabClickAction(it)
        }
    }

    /**
     * Maps the clicked view to a tab index by identity; a view that matches no tab leaves
     * currentType unchanged. currentType is set first because the logging, the colors, the row
     * swap and the banner zone getters all read it.
     */
    private fun tabClickAction(it: View) {
        when {
            it === tab_up -> {
                currentType = 0
            }
            it === tab_down -> {
                currentType = 1
            }
            it === tab_volume -> {
                currentType = 2
            }
            it === tab_turnover -> {
                currentType = 3
            }
        }
        AnalyticsHelper.logAction(context!!, landingData, urchinActionList[currentType])
        tabColorMap()
        setListItemByCurrentPosition()
        loadAllAds(true)
    }

    /**
     * Highlights only the selected tab and gives the other three the plain background; index 2 is
     * volume and 3 is turnover, as in tabClickAction.
     */
    private fun tabColorMap() {
        when (currentType) {
            0 -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            1 -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            2 -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
            }
            3 -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
        }
    }

    /**
     * Copies the chosen buffer into dataList, so later sorting reorders only dataList and never
     * the buffer. Each tab also sets its default sort column; the down tab passes false as a third
     * argument, which no other tab does.
     */
    private fun setListItemByCurrentPosition() {
        dataList.clear()
        items.clear()

        when (currentType) {
            0 -> {
                dataList.addAll(upList)
                ordering_bar.setOrderingItem(orderingBarList, orderingBarList[3])
            }
            1 -> {
                dataList.addAll(downList)
                ordering_bar.setOrderingItem(orderingBarList, orderingBarList[3], false)
            }
            2 -> {
                dataList.addAll(volumeList)
                ordering_bar.setOrderingItem(orderingBarList, orderingBarList[4])
            }
            3 -> {
                dataList.addAll(turnoverList)
                ordering_bar.setOrderingItem(orderingBarList, orderingBarList[5])
            }
        }
        // items was cleared above and is refilled only when the ordering bar calls back into
        // orderingAction.
        ordering_bar.getDefaultSortingAction()

        loadAllAds()
    }

    /**
     * The success callback appends to the four buffers without clearing them, so it relies on them
     * being empty beforehand (a fresh fragment or onRefresh).
     */
    private fun downloadData() {
        apiManager.getTop20DataList(location, stock, {
            updateTime = it.lastUpdateDate

            dataList.clear()
            items.clear()

            upList.addAll(it.up)
            downList.addAll(it.down)
            volumeList.addAll(it.vol)
            turnoverList.addAll(it.to)
        }, {
            // When the BNP config is present and showInlineIcon is on, rows are flagged first;
            // every path still ends in getIndicatorList. Both trailing callbacks take this same
            // next step.
            if (AdvertConfigIns.config?.top20Advert?.bnp != null && AdvertConfigIns.config!!.top20Advert.bnp.showInlineIcon) {
                downloadTop20BnpList()
            } else {
                getIndicatorList()
            }
        }, {
            if (AdvertConfigIns.config?.top20Advert?.bnp != null && AdvertConfigIns.config!!.top20Advert.bnp.showInlineIcon) {
                downloadTop20BnpList()
            } else {
                getIndicatorList()
            }
        })
    }

    /**
     * Marks a row inBnpList when its code s appears in the returned codes. It covers all four
     * buffers, so switching tabs needs no further request, and either trailing callback goes on to
     * the indicators.
     */
    private fun downloadTop20BnpList() {
        apiManager.getTop20BnpList({
            for (l in listOf(upList, downList, volumeList, turnoverList)) {
                for (i in l) {
                    i.inBnpList = i.s in it.codes
                }
            }
        }, {
            getIndicatorList()
        }, {
            getIndicatorList()
        })
    }

    private fun getIndicatorList() {
        // The first and third callbacks put rows on screen and stop the refresh spinner; the
        // second just sets each row's indicator badges.
        val showRows = {
            setListItemByCurrentPosition()
            swipeLayout.isRefreshing = false

            ordering_bar.getDefaultSortingAction()
            updateFooter()

            onDataComplete()
        }
        // Badges are mapped into all four buffers at once, before showRows copies the current tab
        // into dataList.
        apiManager.getIndicatorList(showRows, {
            indicatorList = it
            top20ProviderIndicationMapping(upList)
            top20ProviderIndicationMapping(downList)
            top20ProviderIndicationMapping(volumeList)
            top20ProviderIndicationMapping(turnoverList)
        }, { showRows() })
    }

    /**
     * Each row gets a fresh badge list, so running this again does not add duplicates. Badges are
     * added in the order of the checks below, matched by the row's code s.
     */
    private fun top20ProviderIndicationMapping(item: List<Top20StockData.top20Data>) {
        for (i in item.indices) {
            item[i].indicatorList = ArrayList()
            // Daily signals are lists of objects compared by their code field, while the real-time
            // lists below hold plain codes checked with contains.
            if (indicatorList!!.daily.goldenCross.any { item[i].s == it.code }) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS))
            }
            if (indicatorList!!.daily.deathCross.any { item[i].s == it.code }) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS))
            }
            if (indicatorList!!.daily.rsiOverBought.any { item[i].s == it.code }) {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY))
            }
            if (indicatorList!!.daily.rsiOverSold.any { item[i].s == it.code }) {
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
            // Only the first matching dividend, ex-date or notice entry is used, and a null date
            // becomes an empty label.
            indicatorList!!.div.firstOrNull { item[i].s == it.code }?.also {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DIV, it.divDate ?: ""))
            }
            indicatorList!!.exDate.firstOrNull { item[i].s == it.code }?.also {
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_EXDATE, it.exDate ?: ""))
            }
            indicatorList!!.notice.firstOrNull { item[i].s == it.code }?.also {
                var date = ""
                // Rewrites a "yyyy-MM-dd" meeting date as day/month, with no zero padding on the
                // month. A null or unparsable date throws inside the try and leaves the label
                // empty.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
                val newSdf = SimpleDateFormat("dd/M")
                try {
                    date = newSdf.format(sdf.parse(it.meetingDate ?: ""))
                } catch (e: Exception) {
                }
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE, date))
            }
        }
    }

    /**
     * Sorts dataList in place on the selected column, parsing each string field as a number, so
     * code "5" comes before "700", where plain string order would put it after. A value that does
     * not parse throws NumberFormatException. Lists of size 0 or 1 are left alone, and an unknown
     * selectedId keeps the current order but still refills items.
     */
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
        // items is rebuilt from dataList in its new order; this is the only place rows are added
        // to the adapter's list.
        items.addAll(dataList)
        adapter?.notifyDataSetChanged()
        ordering_bar.updateButton()
    }

    private fun onDataComplete() {
        // Runs once the rows are on screen at the end of each data load.
        loadAllAds(false, false)
    }

    /**
     * Chooses the banner zone for the current tab by index. If topBanner is empty or shorter than
     * currentType + 1 (for example size 2 with currentType 3), the result is "". A null
     * landingData, adZone or list throws at !!.
     */
    override val topBannerZoneId: String get() {
        return if (landingData?.adZone?.topBanner!!.isNotEmpty() && currentType < landingData?.adZone?.topBanner!!.size)
            landingData?.adZone?.topBanner!![currentType]
        else {
            ""
        }
    }

    /**
     * Same lookup as topBannerZoneId, but over the bottom banner list.
     */
    override val bottomBannerZoneId: String get() {
        return if (landingData?.adZone?.botmBanner!!.isNotEmpty() && currentType < landingData?.adZone?.botmBanner!!.size)
            landingData?.adZone?.botmBanner!![currentType]
        else {
            ""
        }
    }
}
