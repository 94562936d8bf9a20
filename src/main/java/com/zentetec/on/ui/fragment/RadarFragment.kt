/*
 * Shows stocks flagged by four technical signals, one tab per signal, from a single indicator
 * download. downloadData splits the response into four cached lists and collects every stock code.
 * onDataComplete copies the selected tab's list into the shared items list that backs the adapter,
 * then refreshes the footer and banners. Tab clicks only change currentType and rebuild from the
 * cached lists without a new request. onRefresh empties every list before downloading again.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.RadarItemData
import com.zentetec.on.data.gson.StockNameData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.SpacesItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.RadarItemViewProvider
import kotlinx.android.synthetic.main.fragment_radar.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Lists stocks that hit a technical signal (golden cross, death cross,
 * RSI overbought, RSI oversold), one tab per signal.
 * */
class RadarFragment : BaseListFragment() {
    /**
     * The same instance is bound to the adapter in initView, and onDataComplete clears and refills
     * it in place, so it must never be reassigned.
     */
    private var items = Items()
    private var apiManager: MasterApiManager = MasterApiManager.create()
    /**
     * Holds lastUpdateDate from the latest response for the footer text; it stays empty until the
     * first response arrives.
     */
    private var updateTime = ""

    /**
     * The four per-tab lists are only appended to by downloadData, so they must be cleared before
     * each new download or their entries would double.
     */
    private var goldenList = ArrayList<RadarItemData>()
    private var deadList = ArrayList<RadarItemData>()
    private var buyList = ArrayList<RadarItemData>()
    private var sellList = ArrayList<RadarItemData>()
    /**
     * Selects which cached list onDataComplete shows and which tab is highlighted; the optional
     * "tab" argument can override the Golden default.
     */
    private var currentType = TabType.Golden
    /**
     * Receives the codes of all four lists in download order, so a stock that appears under two
     * signals is added twice.
     */
    private var orginCodeList = ArrayList<String>()

    private var stockNameList = ArrayList<StockNameData.Data>()

    enum class TabType {
        Golden, Dead, Buy, Sell
    }

    /**
     * The lists are cleared first because downloadData appends to them; notifying the adapter
     * empties the screen while the new request runs.
     */
    override fun onRefresh() {
        super.onRefresh()
        orginCodeList.clear()
        stockNameList.clear()
        buyList.clear()
        sellList.clear()
        goldenList.clear()
        deadList.clear()
        items.clear()
        adapter?.notifyDataSetChanged()
        downloadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_radar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without arguments.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // The "tab" entry is optional, but when present it must be a TabType or the cast throws.
        arguments!!.getSerializable("tab")?.let {
            currentType = it as TabType
        }
        // initView must run before downloadData, because the download callbacks call
        // onDataComplete, which uses the adapter and swipeLayout.
        initView()
        downloadData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The request manager is disposed together with the view, since the download callbacks
        // write into this layout's views.
        apiManager.dispose()
    }

    /**
     * Reapplies the localized labels and sends a page event for the current tab, using the same
     * action keys as the tab clicks; the !! throws if no tracking entry exists for 302 and that
     * key.
     */
    override fun onResume() {
        super.onResume()
        updateLanguage()
        when (currentType) {
            TabType.Golden -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "golden_cross")!!)
            }
            TabType.Dead -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "death_cross")!!)
            }

            TabType.Buy -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "RSI_overbought")!!)
            }
            TabType.Sell -> {
                AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "RSI_oversold")!!)
            }
        }
        AnalyticsHelper.sendFirebaseLogEvent(
            context!!,
            SiteMapIns.findFirebaseTag(302, "open_main")
        )
    }

    /**
     * Reads each string through the view's own context on every resume, so a language changed
     * while paused appears here; the footer is rebuilt for the same reason.
     */
    private fun updateLanguage() {
        tab_golden.text = tab_golden.context.getString(R.string.tab_golden_croess)
        tab_dead.text = tab_dead.context.getString(R.string.tab_dead_cross)
        tab_rsi_buy.text = tab_rsi_buy.context.getString(R.string.tab_rsi_buy)
        tab_rsi_sell.text = tab_rsi_sell.context.getString(R.string.tab_rsi_sell)

        adapter?.notifyDataSetChanged()
        updateFooter()
    }

    private fun initView() {
        checkTabBarColor()

        // A tap on a cell opens the quote screen with the tapped RadarItemData and the flag true.
        adapter = MultiTypeAdapter()
        adapter?.register(RadarItemData::class.java, RadarItemViewProvider {
            App.instance.goToQuoteActivity(context!!, it, true)
        })
        // Three cells per row.
        val rvLayoutManager = GridLayoutManager(context, 3)
        val space: Int = App.instance.calcPx(1080.0, 10.0)
        // The same computed spacing is applied on all four sides of every cell.
        rList.addItemDecoration(SpacesItemDecoration(space, space, space, space))
        rList.adapter = adapter
        adapter?.items = items
        rList.layoutManager = rvLayoutManager
        swipeLayout.isEnabled = true
        // The spinner shows from the start and is turned off only in onDataComplete.
        swipeLayout.isRefreshing = true
        swipeLayout.setOnRefreshListener(this)

        // currentType is set before checkTabBarColor and onDataComplete, since both read it; the
        // list is rebuilt from cached data with no network call.
        tab_golden.setOnClickListener {
            currentType = TabType.Golden
            checkTabBarColor()
            onDataComplete()
            AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "golden_cross")!!)
        }
        tab_dead.setOnClickListener {
            currentType = TabType.Dead
            checkTabBarColor()
            onDataComplete()
            AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "death_cross")!!)
        }
        tab_rsi_buy.setOnClickListener {
            currentType = TabType.Buy
            checkTabBarColor()
            onDataComplete()
            AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "RSI_overbought")!!)
        }
        tab_rsi_sell.setOnClickListener {
            currentType = TabType.Sell
            checkTabBarColor()
            onDataComplete()
            AnalyticsHelper.sendUrchin(SiteMapIns.findUrchinByAction(302, "RSI_oversold")!!)
        }

    }

    /**
     * getIndicatorList gets three lambdas: the middle one only converts the response into the
     * cached lists, and the first and last call onDataComplete, so every redraw goes through those
     * two.
     */
    private fun downloadData() {
        apiManager.getIndicatorList({
            onDataComplete()
        }, {
            // When daily is null nothing is added, and all four tabs stay empty.
            it.daily?.let { list ->
                updateTime = list.lastUpdateDate
                val goldenCrossList = list.goldenCross
                val deathCrossList = list.deathCross
                // These locals shadow the fields of the same names, which is why the loops below
                // write through this.buyList and this.sellList.
                val buyList = list.rsiOverBought
                val sellList = list.rsiOverSold
                for (position in 0 until goldenCrossList.size) {
                    // Each entry gets the code, the name, the label from getRadarIndicatorMap for
                    // its tab and type, and a last value of 1 here, -1 for death cross and 0 for
                    // both RSI lists.
                    goldenList.add(
                        RadarItemData(
                            goldenCrossList[position].code,
                            goldenCrossList[position].name,
                            App.instance.getRadarIndicatorMap(
                                TabType.Golden,
                                goldenCrossList[position].type
                            ), 1
                        )
                    )
                    // Codes are recorded in the same loop as their list entry, so orginCodeList
                    // follows the order golden, death, overbought, oversold.
                    orginCodeList.add(goldenCrossList[position].code)
                }
                for (position in 0 until deathCrossList.size) {
                    deadList.add(
                        RadarItemData(
                            deathCrossList[position].code,
                            deathCrossList[position].name,
                            App.instance.getRadarIndicatorMap(
                                TabType.Dead,
                                deathCrossList[position].type
                            ), -1
                        )
                    )
                    orginCodeList.add(deathCrossList[position].code)
                }
                for (position in 0 until buyList.size) {
                    this.buyList.add(
                        RadarItemData(
                            buyList[position].code,
                            buyList[position].name,
                            App.instance.getRadarIndicatorMap(TabType.Buy, buyList[position].type),
                            0
                        )
                    )
                    orginCodeList.add(buyList[position].code)
                }
                for (position in 0 until sellList.size) {
                    this.sellList.add(
                        RadarItemData(
                            sellList[position].code,
                            sellList[position].name,
                            App.instance.getRadarIndicatorMap(TabType.Sell, sellList[position].type),
                            0
                        )
                    )
                    orginCodeList.add(sellList[position].code)
                }
            }
        }, {
            onDataComplete()
        })
    }

    /**
     * Exactly one tab gets bg_selected_tab and the other three get bg_m18; a new tab would need
     * its own branch plus a reset in every existing branch.
     */
    private fun checkTabBarColor() {
        when (currentType) {
            TabType.Golden -> {
                tab_golden.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_selected_tab
                    )
                )
                tab_dead.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
                tab_rsi_buy.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )

                tab_rsi_sell.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
            }
            TabType.Dead -> {
                tab_golden.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
                tab_dead.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_selected_tab
                    )
                )
                tab_rsi_buy.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
                tab_rsi_sell.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
            }
            TabType.Buy -> {
                tab_golden.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    ))
                tab_dead.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    ))
                tab_rsi_buy.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_selected_tab
                    )
                )

                tab_rsi_sell.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
            }

            TabType.Sell -> {
                tab_golden.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    ))
                tab_dead.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    ))
                tab_rsi_buy.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_m18
                    )
                )
                tab_rsi_sell.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.bg_selected_tab
                    )
                )
            }
        }
    }

    /**
     * items is cleared and refilled with the list for currentType; addAll copies only references
     * into items, so the cached lists stay whole for later tab switches.
     */
    private fun onDataComplete() {
        items.clear()
        when (currentType) {
            TabType.Golden -> {
                items.addAll(goldenList)
            }
            TabType.Dead -> {
                items.addAll(deadList)
            }
            TabType.Buy -> {
                items.addAll(buyList)
            }
            TabType.Sell -> {
                items.addAll(sellList)
            }
        }
        // The footer is rebuilt here because updateTime may have just been set by the download.
        updateFooter()
        adapter?.notifyDataSetChanged()
        // Stops the spinner started in initView or by a pull-to-refresh.
        swipeLayout.isRefreshing = false
        // Both banners reload on every call, which includes every tab click as well as every
        // download.
        loadBottomBanner()
        loadTopBanner()
    }

    /**
     * Uses the third footer entry (index 2) from the remote settings, replacing "(time)" in the
     * left text with updateTime converted from yyyyMMdd to yyyy/MM/dd.
     */
    private fun updateFooter() {
        // Any exception, such as a missing config, fewer than three footer entries or a failed
        // date conversion, is swallowed and leaves the previous footer text in place.
        try {
            txt_footer_left.text = BasicConfigIns.config?.remoteSetting?.footerType?.type!![2].left
                .replace("(time)",
                    CusDate().getDateFormat(updateTime, "yyyyMMdd", "yyyy/MM/dd"))
            txt_footer_right.text =
                BasicConfigIns.config?.remoteSetting?.footerType?.type!![2].right
        } catch (e: Exception) {
        }
    }
}
