/*
 * Shows a sortable list of quote rows for one uuid, which is the ETF uuid unless the arguments
 * supply another, and tags each row with indicator badges. Loading runs as a chain: getETFData
 * passes getIndicatorList to the request as a callback, then fills dataList, and the indicator
 * step tags those same row objects before showRows copies them into items, the list the
 * MultiTypeAdapter draws. dataList is the sorted source and items only mirrors it, so each change
 * of order or content clears items, refills it from dataList and then notifies the adapter. Each
 * row is drawn by one of two providers, chosen by the big-font display setting, and tapping a row
 * expands it while closing the rest.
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
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.Top20StockData.top20Data
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import com.zentetec.on.ui.adapter.multitype_provider.Top20BigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.Top20ViewProvider
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_etf.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Implements OrderingListener so ordering_bar can call orderingAction with the chosen column and
 * direction. initView also registers this fragment as the pull-to-refresh listener, which leads to
 * onRefresh.
 */
class ETFFragment : BaseListFragment(), CusOrderingMenu.OrderingListener {
    /**
     * Backing list given to the adapter in initView. It holds the same top20Data objects as
     * dataList, in dataList's order each time it is refilled.
     */
    private val items = Items()
    private var indicatorList: IndicatorDataList? = null
    private val apiManager = MasterApiManager.create()
    /**
     * Default request id, replaced in onViewCreated only when the isETF argument is false. The
     * same value picks the analytics branch in onResume.
     */
    private var uuid: String = "402882b06729ec5501672b9523c54dc7"
    private var expandedPosition = -1
    /**
     * The getETFData callback appends rows here, so the list must be cleared before each new
     * fetch. orderingAction sorts it in place.
     */
    private var dataList = ArrayList<top20Data>()


    /**
     * The when in orderingAction switches on ids 0 to 5, in the same column order as this list.
     * initView passes the entry at index 3 as the default selection.
     */
    private val orderingBarList =
        listOf(
            R.string.ordering_code,
            R.string.ordering_price,
            R.string.ordering_up,
            R.string.ordering_up_pct,
            R.string.ordering_volume,
            R.string.ordering_turnover
        )
    /**
     * Read from the arguments in onViewCreated with a default of true. Only false makes the
     * fragment take its uuid from the arguments.
     */
    private var isETF = true

    /**
     * Empties both lists and redraws before fetching, so old rows disappear while loading.
     * Clearing dataList matters because getETFData appends rather than replaces; without it, every
     * refresh would duplicate all rows.
     */
    override fun onRefresh() {
        super.onRefresh()
        items.clear()
        dataList.clear()
        adapter?.notifyDataSetChanged()
        getETFData()
        loadBottomBanner()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_etf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // arguments!! and the cast throw if the fragment was created without arguments, or with a
        // landing value of another type.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        isETF = arguments!!.getBoolean("isETF", true)
        // A non-ETF screen must supply a uuid argument, or the !! throws.
        if (!isETF) {
            uuid = arguments!!.getString("uuid")!!
        }
        // initView must run before getETFData, because the response callbacks use the adapter,
        // items and swipeLayout that initView sets up.
        initView()
        getETFData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request callbacks touch views such as swipeLayout and the footer texts, which go
        // away with the view. dispose is called on the manager those requests went through.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a changed language or layout setting shows
        // without a reload.
        updateLanguage()
        // Sends one page-view event per known uuid, using action 407 for the default uuid and 406
        // for the others. A uuid that matches no branch sends nothing, but the banner below still
        // loads.
        when (uuid) {
            "402882b06729ec5501672b9070a34d32"
            -> {
                // The !! throws if SiteMapIns has no entry for this action and tag.
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(406, "cn_stock")!!)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, 406, "cn_stock", uuid)
            }
            "402882b06729ec5501672b906f5f4d31"
            -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(406, "hk_stock")!!)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, 406, "hk_stock", uuid)
            }
            "402882b06729ec5501672b9523c54dc7"
            -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(407, "etf")!!)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, 407, "etf", uuid)
            }
            "402882b06729ec5501672b93e49c4d86"
            -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(406, "hot_stock")!!)
                AnalyticsHelper.sendFirebaseLogEvent(context!!, 406, "hot_stock", uuid)
            }
        }
        loadBottomBanner()
    }

    /**
     * update UI
     */
    private fun updateLanguage() {
        // notifyDataSetChanged also reruns the linker set in initView, so a changed big-font
        // setting switches the row providers here.
        ordering_bar.updateButton()
        adapter?.notifyDataSetChanged()
        // Uses the same footer entry that showRows writes after a load.
        txt_footer_left.text =
            BasicConfigIns.config?.remoteSetting?.footerType?.type!![7].left
        txt_footer_right.text =
            BasicConfigIns.config?.remoteSetting?.footerType?.type!![7].right
    }

    /**
     * @function  : init UI and set the default order
     * @return    : None
     */
    private fun initView() {
        // The spinner shows at once because onViewCreated starts a fetch right after this call.
        // The failure callback of getETFData or showRows turns it off.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        // ordering_bar starts with the change-percent column selected. showRows asks the bar for
        // its default sorting action after each load.
        ordering_bar.setOrderingItem(orderingBarList, orderingBarList[3])
        ordering_bar.setListener(this)
        adapter = MultiTypeAdapter()

        // The first lambda runs on a row tap. It toggles that row and closes all the others, so at
        // most one row is open: with rows 0 to 2 and row 1 open, tapping 1 closes every row, and
        // tapping 2 closes 1 and opens 2. The second lambda opens the quote screen with the value
        // the provider passes.
        val top20ViewProvider = Top20ViewProvider(
            { position ->
                expandedPosition = position
                for (i in 0 until dataList.size) {
                    if (i == position)
                        dataList[i].isExpand = !dataList[i].isExpand
                    else
                        dataList[i].isExpand = false
                }
                adapter?.notifyDataSetChanged()
            },
            {
                App.instance.goToQuoteActivity(context!!, it)
            })

        // Same tap handling as top20ViewProvider, used for the big-font rows.
        val top20BigFontViewProvider = Top20BigFontViewProvider(
            { position ->
                expandedPosition = position
                for (i in 0 until dataList.size) {
                    if (i == position)
                        dataList[i].isExpand = !dataList[i].isExpand
                    else
                        dataList[i].isExpand = false
                }
                adapter?.notifyDataSetChanged()
            },
            {
                App.instance.goToQuoteActivity(context!!, it)
            })


        // Each top20Data row goes through one of two providers. The linker's return value is the
        // index into the providers given to to(), so 1 selects top20BigFontViewProvider and 0
        // selects top20ViewProvider. The setting is read each time the linker is called, so a
        // redraw picks up a change.
        adapter!!.register(top20Data::class.java)
            .to(
                top20ViewProvider,
                top20BigFontViewProvider
            )
            .withLinker { _, _ ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font") 1 else 0
            }

        // The adapter holds this same Items instance. That is why later code changes items in
        // place and then notifies the adapter, instead of assigning a new list.
        adapter?.items = items
        rList.adapter = adapter
        rList.layoutManager = LinearLayoutManager(context)
    }

    /**
     * @function  : get ETF / top20 data from server
     * @param     : getIndicatorList() is called after getting the data from server,
     *              if error, stops the refresh indicator
     * @return    : None
     */
    private fun getETFData() {
        // The first lambda calls getIndicatorList and the second fills dataList. The third stops
        // the refresh indicator, so a pull to refresh can start the request again.
        apiManager.getETFData(uuid,
            { getIndicatorList() },
            {
                // Only the first element of the response is read. Each of its security entries is
                // wrapped in a top20Data and appended to dataList; an empty security list leaves
                // dataList unchanged.
                if (it[0].security.size != 0) {
                    val top20List = it[0].security
                    for (i in top20List.indices) {
                        dataList.add(
                            top20Data(top20List[i])
                        )
                    }
                }
            },
            { swipeLayout.isRefreshing = false }
        )
    }


    private fun getIndicatorList() {
        // The second lambda maps indicators onto dataList. The first lambda then adds the same row
        // objects to items, so indicator lists set on those rows are what the adapter shows. The
        // third lambda shows the rows without indicators.
        val showRows = {
            items.addAll(dataList)
            txt_footer_left.text =
                BasicConfigIns.config?.remoteSetting?.footerType?.type!![7].left
            txt_footer_right.text =
                BasicConfigIns.config?.remoteSetting?.footerType?.type!![7].right
            adapter?.notifyDataSetChanged()
            ordering_bar.getDefaultSortingAction()
            swipeLayout.isRefreshing = false
        }
        // Whether indicators arrive or not, rows reach items only through showRows. It also asks
        // ordering_bar for its default sorting action and stops the spinner.
        apiManager.getIndicatorList(
            showRows,
            {
                // Stored before mapping, because top20ProviderIndicationMapping reads this field
                // with !!.
                indicatorList = it
                top20ProviderIndicationMapping(dataList)
            },
            { showRows() }
        )
    }

    /**
     * top20ProviderIndicationMapping data for bean : top20Data
     */
    private fun top20ProviderIndicationMapping(item: List<top20Data>) {
        // Each row gets a fresh list, so mapping again replaces earlier badges instead of adding
        // to them. Badges are added in a fixed order: crosses, RSI, 52-week, month, ten-day, div,
        // exDate, notice. For example, a row whose s is in both daily.goldenCross and
        // real.yearHigh ends with TYPE_GOLDEN_CROSS followed by TYPE_WEEK52_HIGH.
        for (i in item.indices) {
            item[i].indicatorList = ArrayList()
            indicatorList!!.let {

                //find daily stock golden_cross
                if (it.daily.goldenCross.any { daily -> item[i].s == daily.code }) {
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS
                        )
                    )
                }

                //find daily stock death_cross
                if (it.daily.deathCross.any { daily -> item[i].s == daily.code }) {
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS
                        )
                    )
                }

                // Over-bought entries add TYPE_RSI_BUY and over-sold entries add TYPE_RSI_SELL.
                if (it.daily.rsiOverBought.any { rsiOverBought -> item[i].s == rsiOverBought.code }) {
                    //find daily stock RSI buy
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY
                        )
                    )
                }

                if (it.daily.rsiOverSold.any { rsiOverSold -> item[i].s == rsiOverSold.code }) {
                    // find daily stock RSI sell
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL
                        )

                    )
                }
                // find real stock highest week 52
                if (it.real.yearHigh.contains(item[i].s))
                    // Entries in the daily lists are matched by their code field, while the real
                    // lists are checked with contains on s itself.
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH
                        )

                    )
                // find real stock lowest week 52
                if (it.real.yearLow.contains(item[i].s))
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW
                        )
                    )
                // find real stock highest month 1
                if (it.real.monthHigh.contains(item[i].s))
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH
                        )
                    )
                // find real stock lowest month 1
                if (it.real.monthLow.contains(item[i].s))
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW
                        )
                    )
                // find real stock highest 10day
                if (it.real.tenDayHigh.contains(item[i].s))
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_HIGH10
                        )
                    )
                // find real stock lowest 10day
                if (it.real.tenDayLow.contains(item[i].s))
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_LOW10
                        )
                    )
                //find stock div
                if (it.div.any { div -> item[i].s == div.code })
                    // The badge carries the divDate of the first entry with this code. The any
                    // check above ensures a match exists, so the empty fallback is not reached.
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_DIV,
                            it.div.firstOrNull { div -> item[i].s == div.code }?.divDate ?: ""
                        )
                    )
                //find stock exDate
                if (it.exDate.any { exDate -> item[i].s == exDate.code }) {
                    // Same as the div badge: it carries the exDate of the first entry whose code
                    // matches.
                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_EXDATE,
                            it.exDate.firstOrNull { exDate -> item[i].s == exDate.code }?.exDate
                                ?: ""
                        )
                    )
                }


                //find stock notice
                if (it.notice.any { notice -> item[i].s == notice.code }) {
                    // Inside this lambda, it is a notice entry, not the indicator list. The first
                    // match's meetingDate is used, or an empty string if it is null.
                    val dateStr = it.notice.firstOrNull { it.code == item[i].s }?.meetingDate ?: ""
                    var newTimeStr = ""
                    // Converts yyyy-MM-dd to day/month without padding the month, so a date with
                    // day 05 in month 3 becomes 05/3. The output format uses the default locale.
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
                    val outFormatter = SimpleDateFormat("dd/M")
                    // If parsing fails, including on an empty meetingDate, newTimeStr stays empty
                    // and the notice badge is still added, with no date.
                    try {
                        val newTime = formatter.parse(dateStr)
                        newTimeStr = outFormatter.format(newTime)
                    } catch (e: Exception) {
                    }

                    item[i].indicatorList!!.add(
                        QuoteIndicatorData.IndicatorItem(
                            QuoteIndicatorData.IndicatorType.TYPE_NOTICE,
                            newTimeStr
                        )
                    )
                }
            }
        }
    }


    /**
     * @function  : bar to order item data
     * @return    : None
     */
    override fun orderingAction(item: OrderingItemData) {
        // items is emptied first and refilled from dataList after the sort, so the adapter sees
        // the new order. The row objects carry over, along with their expand and indicator state.
        items.clear()
        // Each column has an ascending and a descending branch. The descending branches name the
        // comparator's parameters o2, o1, so the body compares the second row against the first
        // and the order flips: values 1.0 and 3.0 sort as 1.0, 3.0 ascending and 3.0, 1.0
        // descending. An id outside 0 to 5 leaves the order unchanged.
        when (item.selectedId) {
            // code
            0 -> if (item.isDecs) {
                // Lists of zero or one row are left as they are.
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.s),
                        toDouble(o2.s)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.s),
                        toDouble(o2.s)
                    )
                })
            }
            // price
            1 -> if (item.isDecs) {
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.price),
                        toDouble(o2.price)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.price),
                        toDouble(o2.price)
                    )
                })
            }
            // chg
            2 -> if (item.isDecs) {
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.chg),
                        toDouble(o2.chg)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.chg),
                        toDouble(o2.chg)
                    )
                })
            }
            // chgP
            3 -> if (item.isDecs) {
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.chgP),
                        toDouble(o2.chgP)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.chgP),
                        toDouble(o2.chgP)
                    )
                })
            }
            // vol
            4 -> if (item.isDecs) {
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.vol),
                        toDouble(o2.vol)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.vol),
                        toDouble(o2.vol)
                    )
                })
            }
            // turnover
            5 -> if (item.isDecs) {
                if (dataList.size > 1) dataList.sortWith(Comparator { o2, o1 ->
                    compareValues(
                        toDouble(o1.to),
                        toDouble(o2.to)
                    )
                })
            } else {
                if (dataList.size > 1) dataList.sortWith(Comparator { o1, o2 ->
                    compareValues(
                        toDouble(o1.to),
                        toDouble(o2.to)
                    )
                })
            }
        }

        items.addAll(dataList)
        adapter?.notifyDataSetChanged()
        ordering_bar.updateButton()
    }

    // "-" stands for a missing value and sorts as zero
    private fun toDouble(s: String): Double {
        if (s == "-") {
            return 0.0
        }
        return s.toDouble()
    }

}
