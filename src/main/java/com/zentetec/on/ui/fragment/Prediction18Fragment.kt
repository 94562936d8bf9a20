/*
 * Shows the stocks of a prediction report in a three-column grid, split into an up tab and a down
 * tab. getPrediction18Data fills upList, downList and updateTime from one response. onDataComplete
 * then copies the list for the tab in currentType into items, which the adapter shows. Tab clicks
 * only change currentType and rerun onDataComplete on the cached lists, while onRefresh clears
 * both lists and fetches again. updateFooter writes the report time from remote config into the
 * footer texts.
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
import com.zentetec.on.data.gson.Prediction18Data
import com.zentetec.on.data.gson.RadarItemData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.SpacesItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.RadarItemViewProvider
import kotlinx.android.synthetic.main.fragment_prediction18.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 *M.18預測報表
 */
class Prediction18Fragment : BaseListFragment() {
    private val items = Items()
    private val apiManager = MasterApiManager.create()

    private var STATE_UP = 0
    private val STATE_DOWN = 1

    /**
     * Tab ids compared in each when on currentType; the up tab is the one selected at start.
     */
    private var STOCK_UP = 0
    private val STOCK_DOWN = 1

    private var currentState = STATE_UP
    private var currentType = STOCK_UP

    /**
     * Filled only by the response callback and kept across tab switches; only onRefresh clears it.
     */
    private var upList = ArrayList<RadarItemData>()
    private var downList = ArrayList<RadarItemData>()

    /**
     * Report date in yyyyMMdd form, empty until the first response arrives.
     */
    private var updateTime = ""

    override fun onRefresh() {
        super.onRefresh()
        // Both lists are cleared first because the response callback appends, and a second fetch
        // would otherwise double every row.
        upList.clear()
        downList.clear()
        items.clear()
        adapter?.notifyDataSetChanged()
        getPrediction18Data()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_prediction18, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        initView()
        getPrediction18Data()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    /**
     * 當fragment從背景->on Off->返回時的callback
     */
    override fun onResume() {
        super.onResume()
        updateLanguage()
        updateFooter()
        // Logs the tab that is still selected, so a resumed screen reports buy or sell to match
        // the tab shown.
        when(currentType){
            STOCK_UP->AnalyticsHelper.logAction(context!!,304,"buy")
            STOCK_DOWN-> AnalyticsHelper.logAction(context!!,304,"sell")
        }
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        btn_left.text = "看好股票"
        btn_right.text = "看淡股票"
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        rList.layoutManager = GridLayoutManager(context, 3)
        rList.addItemDecoration(SpacesItemDecoration(App.instance.calcPx(1080.0, 10.0),
                App.instance.calcPx(1080.0, 10.0),
                App.instance.calcPx(1080.0, 10.0),
                App.instance.calcPx(1080.0, 10.0)))
        adapter = MultiTypeAdapter()
        // items is bound only once here; onDataComplete changes its contents in place and then
        // notifies.
        adapter?.items = items
        adapter?.register(RadarItemData::class.java, RadarItemViewProvider {
            App.instance.goToQuoteActivity(context!!, it)
        })
        rList.adapter = adapter
        setTabBarColor()
        btn_left.setOnClickListener {
            currentType = STOCK_UP
            setTabBarColor()
            // Switching tabs rebuilds items from the cached list without sending a new request.
            onDataComplete()
            AnalyticsHelper.logAction(context!!,304,"buy")
        }
        btn_right.setOnClickListener {
            currentType = STOCK_DOWN
            setTabBarColor()
            onDataComplete()
            AnalyticsHelper.logAction(context!!,304,"sell")
        }
    }

    private fun getPrediction18Data() {
        apiManager.getPrediction18Data({
            // This lambda shows the lists, so rows appear only if the response lambda below has
            // filled upList and downList before it runs.
            onDataComplete()

        }, {
            updateTime = it.lastUpDownUpdateDate
            // Each list is filled from its own trend, so an empty trend leaves only its own list
            // empty. The last argument marks direction, 1 for up and -1 for
            // down. Each type is mapped with the matching STOCK_UP or STOCK_DOWN.
            for (i in 0 until it.upTrend.size) {
                upList.add(RadarItemData(it.upTrend[i].code,
                        it.upTrend[i].name,
                        App.instance.getPredictionMap(STOCK_UP, it.upTrend[i].type), 1))
            }
            for (i in 0 until it.downTrend.size) {
                downList.add(RadarItemData(it.downTrend[i].code,
                        it.downTrend[i].name,
                        App.instance.getPredictionMap(STOCK_DOWN, it.downTrend[i].type), -1))
            }
        }, {
            swipeLayout.isRefreshing = false
        })
    }

    /**
     * 當前type資料載入完畢callback
     */
    private fun onDataComplete() {
        items.clear()
        // Runs before the rows are added, so the footer picks up updateTime from the latest
        // response.
        updateFooter()
        when (currentType) {
            STOCK_UP -> {
                items.addAll(upList)
            }
            STOCK_DOWN -> {
                items.addAll(downList)
            }
        }
        adapter?.notifyDataSetChanged()
        swipeLayout.isRefreshing = false
        // Every rebuild, a tab switch included, also reloads the bottom banner.
        loadBottomBanner()
    }

    private fun updateFooter() {
        try {
            // Uses entry 2 of the remote footer types. In the left text, "(time)" is replaced
            // case-sensitively by updateTime rewritten from yyyyMMdd to yyyy/MM/dd. A null in the
            // config chain hitting !!, fewer than three entries, or any other exception is caught
            // and leaves both texts unchanged.
            txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![2].left.replace("(time)", CusDate().getDateFormat(updateTime, "yyyyMMdd", "yyyy/MM/dd"), false)
            txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![2].right
        } catch (e: Exception) {
        }
    }

    private fun setTabBarColor() {
        // The selected tab gets bg_selected_tab and the other tab gets bg_m18.
        when (currentType) {
            STOCK_UP -> {
                btn_left.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                btn_right.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            STOCK_DOWN -> {
                btn_left.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                btn_right.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
            }
        }
    }
}
