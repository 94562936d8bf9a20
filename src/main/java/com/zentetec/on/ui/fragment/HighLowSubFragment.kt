/*
 * Shows one tab of a stock high/low list: the fragment arguments pick the request type, the tab
 * and the high-or-low side, and the stock list is downloaded through MasterApiManager. After that
 * download, an indicator list is fetched and matched onto each stock before the rows appear. The
 * downloaded stocks are kept in dataList as the master copy, and items, the list the
 * MultiTypeAdapter binds, is rebuilt from it after loading and after every sort chosen in the
 * ordering bar. Pull to refresh clears both lists and runs the same download chain again. Each row
 * is drawn by a normal or big-font provider chosen from the layoutDisplay preference, and tapping
 * a row toggles its expanded state while collapsing all the others.
 */
package com.zentetec.on.ui.fragment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusOrderingMenu
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.HighLowData
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.HighLowBigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.HighLowViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Also serves as the ordering bar's listener, which is registered in initView, so sort choices
 * arrive in orderingAction.
 */
class HighLowSubFragment : BaseListFragment(), CusOrderingMenu.OrderingListener {

    /**
     * Backing list handed to the adapter in initView; it only receives rows when showRows or
     * orderingAction copies dataList into it, and each of them must call notifyDataSetChanged
     * afterwards.
     */
    private val items = Items()

    private val apiManager = MasterApiManager.create()

    private var expandedPosition = -1
    private var type: String = ""

    private lateinit var tabType: HighLowMainFragment.HighLowType

    private var isHigh: Boolean = true

    /**
     * Master copy of the downloaded stocks: responses are appended to it, indicators are written
     * into its beans and it is sorted in place. Only onRefresh clears it, so any extra download
     * would otherwise duplicate rows.
     */
    private var dataList: ArrayList<HighLowData.StockBean> = ArrayList()

    /**
     * Null until the indicator request delivers data; top20ProviderIndicationMapping dereferences
     * it with !!, so that method must only run after this field is assigned.
     */
    private var indicatorList: IndicatorDataList? = null


    /**
     * Both lists are cleared before downloading because the data callback appends to dataList;
     * without the clear, every refresh would repeat each row.
     */
    override fun onRefresh() {
        super.onRefresh()

        items.clear()
        dataList.clear()
        adapter?.notifyDataSetChanged()

        downloadHighLowData()
        loadBottomBanner()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_high_low_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with arguments holding the landing tag and tabType; a
        // missing entry makes getSerializable return null, and the non-null cast then throws.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        isHigh = arguments!!.getBoolean("isHigh")
        // Falls back to an empty string when no type was passed; the value is sent as the first
        // argument of getHighLowData.
        type = arguments!!.getString("type", "")

        tabType = arguments!!.getSerializable("tabType") as HighLowMainFragment.HighLowType

        initView()
        downloadHighLowData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed together with the view, because every result callback here calls requireView(),
        // which throws once the fragment has no view.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so ordering labels and rows are redrawn when the user returns to
        // this screen.
        updateLanguage()
    }

    private fun updateLanguage() {
        requireView().findViewById<CusOrderingMenu>(R.id.ordering_bar).updateButton()
        // Rebinding also runs the adapter's linker again, so a layout preference changed elsewhere
        // takes effect here.
        adapter?.notifyDataSetChanged()
    }

    private fun setFooter() {
        // Used as an expression with no else branch, so Kotlin requires a branch for each
        // HighLowType value; adding a new type means adding its tab name here.
        val tabNameRes: Int = when (tabType) {
            HighLowMainFragment.HighLowType.HighDay -> R.string.tab_high_10_day
            HighLowMainFragment.HighLowType.LowDay -> R.string.tab_low_10_day
            HighLowMainFragment.HighLowType.HighWeek -> R.string.tab_high_52_week
            HighLowMainFragment.HighLowType.LowWeek -> R.string.tab_low_52_week
            HighLowMainFragment.HighLowType.HighMonth -> R.string.tab_high_1_month
            HighLowMainFragment.HighLowType.LowMonth -> R.string.tab_low_1_month
        }
        val tabString = getString(tabNameRes)
        // The remote config and its footerType list must be loaded, and the list must hold at
        // least five entries, before this runs.
        val footerLabel = BasicConfigIns.config?.remoteSetting?.footerType?.type
        val footer = requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_left)
        val footerR = requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_right)
        // footer entries 3 and 4 hold the high and low texts
        if (isHigh) {
            // The "(type)" placeholder is replaced with the tab name; on the HighWeek tab, a left
            // text of "(type) list" becomes the tab_high_52_week string followed by " list".
            footer.text = footerLabel!![3].left.replace("(type)", tabString)
            footerR.text = footerLabel[3].right
        } else {
            footer.text = footerLabel!![4].left.replace("(type)", tabString)
            footerR.text = footerLabel[4].right
        }
        // Each side is hidden when its configured text is empty, so a footer can show only a left
        // label, only a right label, or neither.
        if (footer.text.isEmpty()) {
            footer.visibility = View.GONE
        } else {
            footer.visibility = View.VISIBLE
        }
        if (footerR.text.isEmpty()) {
            footerR.visibility = View.GONE
        } else {
            footerR.visibility = View.VISIBLE
        }

    }

    private fun initView() {
        // The spinner starts on for the first load and is turned off only by showRows or by the
        // download error callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        // The tapped index toggles its own bean and collapses every other bean, so at most one row
        // is expanded: if row 2 is open, tapping row 5 opens 5 and closes 2, and tapping row 2
        // again closes all rows.
        val provider = HighLowViewProvider({
            expandedPosition = it
            for (i in 0 until dataList.size) {
                if (i == it) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()

        }, {
            // The second callback receives the value passed by the provider and opens the quote
            // screen with it; context!! requires the fragment to be attached at click time.
            App.instance.goToQuoteActivity(this.context!!, it)
        })

        // Uses the same callbacks as the normal provider, and the expanded flag lives on each
        // bean, so switching layouts keeps the current expansion.
        val bigFontProvider = HighLowBigFontViewProvider({
            expandedPosition = it
            for (i in 0 until dataList.size) {
                if (i == it) {
                    dataList[i].isExpand = !dataList[i].isExpand
                } else {
                    dataList[i].isExpand = false
                }
            }
            adapter?.notifyDataSetChanged()

        }, {
            App.instance.goToQuoteActivity(this.context!!, it)
        });

        adapter = MultiTypeAdapter()
        adapter!!.register(HighLowData.StockBean::class.java)
            .to(
                provider,
                bigFontProvider
            )
            .withLinker { position, _ ->
                val sharedPreferences: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context)
                // The preference is read each time a row is linked. The returned value indexes the
                // providers in to() order: 0 selects the normal provider and 1 the big-font
                // provider.
                val layoutType = SettingHolder(sharedPreferences).layoutDisplay
                if (layoutType == "big_font") {
                    1 //Big Font
                } else {
                    0 //Normal
                }
            }

        requireView().findViewById<RecyclerView>(R.id.rList).layoutManager =
            LinearLayoutManager(context)

        // The order of this list defines selectedId in orderingAction: 0 is code, 1 price, 2
        // change, 3 percentage change, 4 volume and 5 turnover.
        val orderList =
            listOf(
                R.string.ordering_code,
                R.string.ordering_price,
                R.string.ordering_up,
                R.string.ordering_up_pct,
                R.string.ordering_volume,
                R.string.ordering_turnover
            )
        // Percentage change is set as the default ordering item, and isHigh is passed along with
        // it.
        requireView().findViewById<CusOrderingMenu>(R.id.ordering_bar)
            .setOrderingItem(orderList, R.string.ordering_up_pct, isHigh)
        requireView().findViewById<CusOrderingMenu>(R.id.ordering_bar).setListener(this)

        // The adapter keeps this same items instance, so later changes go through
        // items.clear/addAll followed by notifyDataSetChanged.
        adapter?.items = items
        requireView().findViewById<RecyclerView>(R.id.rList).adapter = adapter
    }

    private fun downloadHighLowData() {

        // The first callback takes no data and moves on to the indicator request; the second
        // callback appends the received stocks, and the third handles failure.
        apiManager.getHighLowData(type, "", {
            getIndicatorList()
        }, {
            if (it.stockBeans.isNotEmpty()) {
                it.stockBeans.forEach {
                    // Each bean is stamped with this tab's type before it is added to dataList.
                    it.tabType = tabType
                    dataList.add(it)
                }
            }

        }, {
            // A failure stops the spinner, so the user can pull to refresh again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        })
    }

    private fun getIndicatorList() {

        // This is the only place where the first load copies dataList into items, so the list
        // stays empty until the request completes; when it fails, the rows are shown without
        // indicators.
        val showRows = {
            items.addAll(dataList)
            adapter?.notifyDataSetChanged()
            requireView().findViewById<CusOrderingMenu>(R.id.ordering_bar)
                .getDefaultSortingAction()

            setFooter()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing =
                false
        }
        // The second callback stores the indicators and writes them into dataList's beans before
        // showRows adds those beans to items. The error callback also calls showRows, so a failed
        // indicator request still shows the rows.
        apiManager.getIndicatorList(
            showRows,
            {
                indicatorList = it
                top20ProviderIndicationMapping(dataList)
            }, { showRows() }
        )
    }

    /**
     * Replaces each stock's indicator list with a new one, so running the mapping again does not
     * stack duplicate badges. Checks run in a fixed order, which is also the order the badges are
     * added: daily crosses and RSI, then the real high/low lists, then dividend, ex-date and
     * notice. The daily, div, exDate and notice entries are matched on their code field, while the
     * real lists are searched for the security code with contains.
     */
    @SuppressLint("SimpleDateFormat")
    private fun top20ProviderIndicationMapping(item: List<HighLowData.StockBean>) {
        for (i in 0 until item.size) {
            item[i].indicatorList = ArrayList()
            if (indicatorList!!.daily.goldenCross.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_GOLDEN_CROSS
                    )
                )
            }

            if (indicatorList!!.daily.deathCross.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_DEATH_CROSS
                    )
                )
            }

            if (indicatorList!!.daily.rsiOverBought.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_RSI_BUY
                    )
                )
            }

            if (indicatorList!!.daily.rsiOverSold.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_RSI_SELL
                    )
                )
            }

            if (indicatorList!!.real.yearHigh.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_WEEK52_HIGH
                    )
                )
            }

            if (indicatorList!!.real.yearLow.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_WEEK52_LOW
                    )
                )
            }

            if (indicatorList!!.real.monthHigh.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_MONTH_HIGH
                    )
                )
            }

            if (indicatorList!!.real.monthLow.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_MONTH_LOW
                    )
                )
            }

            if (indicatorList!!.real.tenDayHigh.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_HIGH10
                    )
                )
            }

            if (indicatorList!!.real.tenDayLow.contains(item[i].securityCode)) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_LOW10
                    )
                )
            }

            // Only the first matching dividend entry supplies the date; an empty string is used
            // when that entry's divDate is null.
            if (indicatorList!!.div.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_DIV,
                        indicatorList!!.div.firstOrNull { item[i].securityCode == it.code }?.divDate
                            ?: ""
                    )
                )
            }

            // Like the dividend case, the ex-date text comes from the first matching entry, or an
            // empty string when that entry's date is null.
            if (indicatorList!!.exDate.any { item[i].securityCode == it.code }) {
                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_EXDATE,
                        indicatorList!!.exDate.firstOrNull { item[i].securityCode == it.code }?.exDate
                            ?: ""
                    )
                )
            }

            if (indicatorList!!.notice.any { item[i].securityCode == it.code }) {
                val noticeString =
                    indicatorList!!.notice.firstOrNull { item[i].securityCode == it.code }?.meetingDate
                        ?: ""

                // Converts a year-month-day meeting date to a padded day and an unpadded month;
                // day 5 of month 3 is shown as "05/3".
                val inputFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
                val outputFormatter = SimpleDateFormat("dd/M")

                // A missing or unparsable date yields an empty string, but the notice badge is
                // still added with that empty text.
                val result: String = try {
                    val date: Date = inputFormatter.parse(noticeString)
                    outputFormatter.format(date)
                } catch (e: Exception) {
                    ""
                }

                item[i].indicatorList!!.add(
                    QuoteIndicatorData.IndicatorItem(
                        QuoteIndicatorData.IndicatorType.TYPE_NOTICE,
                        result
                    )
                )
            }
        }
    }

    /**
     * Rebuilds items from the re-sorted dataList; isDecs chooses descending order, and selectedId
     * follows the orderList positions set in initView.
     */
    override fun orderingAction(item: OrderingItemData) {
        items.clear()
        when (item.selectedId) {
            0 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        // Fields are compared as numbers, not text, so code "700" sorts before
                        // "1299" in ascending order, while a string sort would put "1299" first.
                        it.securityCode.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.securityCode.toDouble()
                    }
                }
            }
            1 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        it.nominalPrice.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.nominalPrice.toDouble()
                    }
                }
            }
            2 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        it.priceChange.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.priceChange.toDouble()
                    }
                }
            }
            3 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        it.percentageChange.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.percentageChange.toDouble()
                    }
                }
            }
            4 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        it.sharesTraded.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.sharesTraded.toDouble()
                    }
                }
            }
            5 -> {
                if (item.isDecs) {
                    dataList.sortByDescending {
                        it.turnover.toDouble()
                    }
                } else {
                    dataList.sortBy {
                        it.turnover.toDouble()
                    }
                }
            }
        }
        // A selectedId outside 0 to 5 leaves dataList in its current order, but items is still
        // refilled, so the list is not left empty.
        items.addAll(dataList)
        adapter?.notifyDataSetChanged()
        // Refreshes the ordering bar's buttons after the sort.
        requireView().findViewById<CusOrderingMenu>(R.id.ordering_bar).updateButton()
    }
}
