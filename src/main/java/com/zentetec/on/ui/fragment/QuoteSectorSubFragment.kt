/*
 * Shows one stock's peer group: a header row from the peer overview, then one row per peer stock,
 * each tagged with indicator badges. Loading is a fixed chain: getOverAllHeadData, then
 * getOverAllUpList, then getIndicatorList. Each step starts the next from both of its two
 * callbacks that take no data, so a step that returns nothing still lets the chain finish. The
 * header goes straight into items, while peer rows wait in dataList and join items only in the
 * last step, after badges are attached. Pull-to-refresh clears both lists and runs the chain
 * again.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.Overall
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider.QuoteOverAllProvider
import com.zentetec.on.ui.adapter.multitype_provider.Top20BigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.Top20ViewProvider
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.text.SimpleDateFormat
import java.util.Locale

class QuoteSectorSubFragment : BaseListFragment() {
    /**
     * Backing list of the adapter, in display order: the header row (if any) at position 0, then
     * the peer rows.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.create()
    /**
     * Taken from the arguments; both peer requests are keyed by it.
     */
    private var uuid: String = ""
    /**
     * Peer rows held here until indicators are mapped; the expand callbacks index into it as well.
     */
    private var dataList = arrayListOf<Top20StockData.top20Data>()
    private var stockCode: String = ""
    private var stockName: String = ""
    /**
     * Null until the data callback of getIndicatorList runs; top20ProviderIndicationMapping
     * dereferences it with !!, so it must be called only after that assignment.
     */
    private var indicatorList: IndicatorDataList? = null
    override fun onRefresh() {
        super.onRefresh()
        // Every step of the chain appends, so both lists must be emptied first or a refresh would
        // duplicate the header and the peer rows.
        items.clear()
        adapter?.notifyDataSetChanged()
        dataList.clear()
        getOverAllHeadData()
        this.loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_quote_sector_sub, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold the landing tag and "uuid", since a missing uuid throws at !!. A
        // missing "stockCode" or "stock_name" becomes the text "null" through toString().
        arguments!!.let {
            landingData = it.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
            stockCode = it.getString("stockCode").toString()
            stockName = it.getString("stock_name").toString()
            uuid = it.getString("uuid")!!
        }
        initView()
        getOverAllHeadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Throws if the site map has no tracking entry for the "industry" action.
        AnalyticsHelper.sendUrchinWithStockCode(SiteMapIns.findUrchinByAction(landingData, "industry")!!, stockCode, stockName)
        AnalyticsHelper.sendFirebaseLogEvent(context!!, landingData, "industry", stockCode)
        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
    }

    private fun initView() {
        // The spinner shows from the start of loading and is cleared only at the end of
        // getIndicatorList.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        view!!.findViewById<FrameLayout>(R.id.sectorContainer).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.rList).layoutManager = LinearLayoutManager(context)
        adapter = MultiTypeAdapter()
        adapter?.items = items
        adapter?.register(Overall::class.java, QuoteOverAllProvider())
        // pos is an adapter position, and pos - 1 maps it to a dataList index because the header
        // row holds position 0. For example, tapping position 3 toggles dataList[2] and collapses
        // every other row, so at most one row stays expanded.
        val top20Provider = Top20ViewProvider({ pos ->
            for (i in dataList.indices) {
                if (i == pos - 1) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()
        }, { code ->
            App.instance.openNewQuoteActivity(context!!, code)
        })
        // Same expand logic as the normal-size provider, so both layouts behave alike.
        val top20BigFontViewProvider = Top20BigFontViewProvider({ pos ->
            for (i in dataList.indices) {
                if (i == pos - 1) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()
        }, { code ->
            App.instance.openNewQuoteActivity(context!!, code)
        })
        // The linker returns the index of the provider in the to(...) list: 1 selects the big-font
        // view and 0 the normal one. The setting is read on every bind, so a changed layout
        // preference takes effect on the next notifyDataSetChanged, for example the one in
        // onResume.
        adapter!!.register(Top20StockData.top20Data::class.java)
            .to(top20Provider, top20BigFontViewProvider)
            .withLinker { _, _ ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font") 1 else 0
            }
        view!!.findViewById<RecyclerView>(R.id.rList).adapter = adapter
    }

    private fun getOverAllHeadData() {
        apiManager.getPeerOverViewData(uuid, {
            // Rebinding here shows the header row before the peer list arrives.
            adapter?.notifyDataSetChanged()
            getOverAllUpList()
        }, {
            // Only the first overview entry is used as the header, and an empty result adds no
            // header.
            if (it.isNotEmpty()) {
                items.add(it[0])
            }
        }, {
            getOverAllUpList()
        })
    }

    private fun getOverAllUpList() {
        apiManager.getPeerStockDataByUUID(uuid, {
            getIndicatorList()
        }, {
            // Only the first result's security list is read, and each code in it becomes one peer
            // row.
            if (it.isNotEmpty() && it[0].security.isNotEmpty()) {
                it[0].security.forEach { s ->
                    dataList.add(Top20StockData.top20Data(s))
                }
            }
        }, {
            getIndicatorList()
        })
    }

    private fun getIndicatorList() {
        apiManager.getIndicatorList({
            // Peer rows reach items only here, once, after the header and after any badges have
            // been set.
            items.addAll(dataList)
            adapter?.notifyDataSetChanged()
            // view!! throws if this callback runs after the view is destroyed.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            onDataComplete()
        }, {
            indicatorList = it
            // Mutates the row objects in dataList in place, before they are added to items.
            top20ProviderIndicationMapping(dataList)
        }, {
            items.addAll(dataList)
            adapter?.notifyDataSetChanged()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            onDataComplete()
        })
    }

    /**
     * For each row, rebuilds its badge list from scratch, so running it again never stacks
     * duplicates. Badges are appended in a fixed order: crosses, RSI, 52-week, month and ten-day
     * extremes, dividend, ex-date, then notice. The daily and event lists are matched on their
     * code field, while the real-time lists hold plain codes matched with contains.
     */
    private fun top20ProviderIndicationMapping(item: List<Top20StockData.top20Data>) {
        for (i in item.indices) {
            item[i].indicatorList = arrayListOf()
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
            if (indicatorList!!.div.any { item[i].s == it.code }) {
                // Takes the date of the first matching entry and falls back to an empty label if
                // it has none.
                val date = indicatorList!!.div.firstOrNull { item[i].s == it.code }?.divDate ?: ""
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_DIV, date))
            }
            if (indicatorList!!.exDate.any { item[i].s == it.code }) {
                val date = indicatorList!!.exDate.firstOrNull { item[i].s == it.code }?.exDate ?: ""
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_EXDATE, date))
            }
            if (indicatorList!!.notice.any { item[i].s == it.code }) {
                val date = indicatorList!!.notice.firstOrNull { item[i].s == it.code }?.meetingDate ?: ""
                // Converts a yyyy-MM-dd meeting date to day/month, with the day padded to two
                // digits and the month unpadded. For example, the seventh of March becomes 07/3.
                val input = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
                val output = SimpleDateFormat("dd/M")
                var outputD = ""
                // On a parse failure outputD stays empty, and the notice badge is still added with
                // a blank label.
                try {
                    val d = input.parse(date)
                    outputD = output.format(d)
                } catch (e: Exception) {
                }
                item[i].indicatorList!!.add(QuoteIndicatorData.IndicatorItem(QuoteIndicatorData.IndicatorType.TYPE_NOTICE, outputD))
            }
        }
    }

    private fun onDataComplete() {
    }

    /**
     * Uses the fourth bottom-banner zone when the landing tag lists more than three, and otherwise
     * returns an empty id.
     */
    override val bottomBannerZoneId: String get() {
        return if (landingData.adZone?.botmBanner != null && landingData.adZone?.botmBanner!!.size > 3) {
            landingData.adZone?.botmBanner!![3]
        } else ""
    }

    /**
     * The stock code from the arguments, passed along with the bottom banner.
     */
    override val adStockCode: String get() {
        return stockCode
    }
}
