/*
 * Shows a list of Overall records under four tabs (up, down, volume, turnover), all fetched by one
 * API call, with a footer that shows the data's update time. onViewCreated reads the landing tag
 * and the starting tab from the arguments, initView wires the adapter and the tab listeners, and
 * downloadOverAllData fills four per-tab caches. When the download completes, the selected cache
 * is copied into dataList and items, which back the adapter. Switching tabs only changes
 * currentType and rebuilds items from the caches, with no network call. Pull-to-refresh empties
 * the caches and downloads again.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.PeerActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.Overall
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.multitype_provider.OverAllViewProvider
import kotlinx.android.synthetic.main.fragment_overall.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class OverAllFragment : BaseListFragment() {

    /**
     * Selects which cached list is shown. It stays Up when the "overall_type" argument is missing
     * or unrecognised.
     */
    private var currentType: TabBarType = TabBarType.Up
    /**
     * Backing list for the adapter. It is handed over in the complete callback and refilled in
     * place afterwards, so notifyDataSetChanged is enough to show a new tab.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.create()
    /**
     * Rows of the tab currently shown. updateFooter takes the update time from its first entry.
     */
    private var dataList = ArrayList<Overall>()
    /**
     * Per-tab caches, filled by the download's next callback and emptied only in onRefresh.
     */
    private var upList = ArrayList<Overall>()
    private var downList = ArrayList<Overall>()
    private var volumeList = ArrayList<Overall>()
    private var turnoverList = ArrayList<Overall>()

    /**
     * The caches must be cleared before fetching again, because next appends with addAll and would
     * otherwise duplicate every row.
     */
    override fun onRefresh() {
        super.onRefresh()
        upList.clear()
        downList.clear()
        volumeList.clear()
        turnoverList.clear()
        swipeLayout.isRefreshing = true
        downloadOverAllData()
    }

    private enum class TabBarType {
        Up, Down, Volume, Turnover
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_overall, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments and this tag are required: a null arguments bundle or a value of another
        // type throws here.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // Matching is case-insensitive, so "UP" and "up" both select Up.
        when(arguments!!.getString("overall_type")?.toLowerCase() ){
            "up" -> currentType = TabBarType.Up
            "down" -> currentType = TabBarType.Down
            "volume" -> currentType = TabBarType.Volume
            "turnover" -> currentType = TabBarType.Turnover
        }
        initView()
        downloadOverAllData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Logs the visible tab on every resume under action 404, with the same labels the tab
        // clicks use.
        when(currentType){
            TabBarType.Up -> AnalyticsHelper.logAction(context!!,404,"up")
            TabBarType.Down -> AnalyticsHelper.logAction(context!!,404,"down")
            TabBarType.Volume -> AnalyticsHelper.logAction(context!!,404,"volume")
            TabBarType.Turnover -> AnalyticsHelper.logAction(context!!,404,"turnover")
        }
    }

    /**
     * Reloads the tab titles from resources on each resume, so they follow the current locale.
     */
    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        tab_up.text = tab_up.context.getString(R.string.tab_up)
        tab_down.text = tab_up.context.getString(R.string.tab_down)
        tab_volume.text = tab_up.context.getString(R.string.tab_volume)
        tab_turnover.text = tab_up.context.getString(R.string.tab_turnover)
        updateFooter()
    }

    /**
     * The left text replaces "(time)" with dateTime converted from yyyyMMddHHmm to yyyy/MM/dd
     * HH:mm, and both texts come from index 1 of the remote footer types. Any exception, such as
     * an empty dataList or missing config, leaves the footer unchanged.
     */
    private fun updateFooter() {
        try {
            val updateTime = dataList[0].dateTime
            txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace("(time)",CusDate().getDateFormat(updateTime, "yyyyMMddHHmm", "yyyy/MM/dd   HH:mm"))
            txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].right
        } catch(ignored: Exception) {}
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        // Items are attached to this adapter only when the first download completes.
        adapter = MultiTypeAdapter()
        rList.layoutManager = LinearLayoutManager(context!!)
        rList.adapter = adapter

        // Row click handler: board rows (isBoard true) open Layer2Activity, others open
        // PeerActivity. Both receive the row uuid and the site-map tag with ID 203 as landing
        // data.
        val viewProvider = OverAllViewProvider{ uuid: String, isBoard: Boolean ->
            if(isBoard){
                val intent = Intent(context, Layer2Activity::class.java)
                intent.putExtra("navigation-title", "板塊新聞")
                intent.putExtra("uuid", uuid)
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(203))
                startActivity(intent)
            }else{
                val intent = Intent(context, PeerActivity::class.java)
                intent.putExtra("navigation-title", "同業一覽")
                intent.putExtra("uuid", uuid)
                intent.putExtra(getString(R.string.landing_data), SiteMapIns.findTagByID(203))
                startActivity(intent)
            }

        }

        adapter?.notifyDataSetChanged()
        // Rows whose type is Overall are bound by this provider.
        adapter?.register(Overall::class.java,viewProvider)

        // Highlights the tab chosen from the arguments before any click.
        tabColorMap()

        // Each tab listener switches the list, logs the tab name and reloads ads through
        // onDataComplete.
        tab_up.setOnClickListener { view ->
            tabClickAction(view)
            AnalyticsHelper.logAction(context!!,404,"up")
            onDataComplete()
        }

        tab_down.setOnClickListener { view ->
            tabClickAction(view)
            AnalyticsHelper.logAction(context!!,404,"down")
            onDataComplete()
        }

        tab_volume.setOnClickListener { view ->
            tabClickAction(view)
            AnalyticsHelper.logAction(context!!,404,"volume")
            onDataComplete()
        }

        tab_turnover.setOnClickListener { view ->
            tabClickAction(view)
            AnalyticsHelper.logAction(context!!,404,"turnover")
            onDataComplete()
        }
    }

    /**
     * Maps the clicked view to a tab. A view that matches none keeps the current type but still
     * recolours the tabs and rebuilds the list.
     */
    private fun tabClickAction(view: View) {
        if (view == tab_up) {
            currentType = TabBarType.Up
        } else if (view == tab_down) {
            currentType = TabBarType.Down
        } else if (view == tab_volume) {
            currentType = TabBarType.Volume
        } else if (view == tab_turnover) {
            currentType = TabBarType.Turnover
        }
        tabColorMap()
        setListItemByCurrentPosition()
    }

    /**
     * Rebuilds dataList and items from the selected cache. isVol is set on every row on each
     * switch: true only for Volume rows, false for the other three tabs.
     */
    private fun setListItemByCurrentPosition() {
        dataList.clear()
        items.clear()
        when(currentType) {
            TabBarType.Up -> {
                for (data in upList) {
                    data.isVol = false
                    dataList.add(data)
                }
            }
            TabBarType.Down -> {
                for (data in downList) {
                    data.isVol = false
                    dataList.add(data)
                }
            }
            TabBarType.Volume -> {
                for (data in volumeList) {
                    data.isVol = true
                    dataList.add(data)
                }
            }
            TabBarType.Turnover -> {
                for (data in turnoverList) {
                    data.isVol = false
                    dataList.add(data)
                }
            }
        }
        items.addAll(dataList)
        adapter?.notifyDataSetChanged()
    }

    /**
     * next receives a list of lists and stores them only when exactly four arrive; any other size
     * is ignored, leaving every tab empty. complete then builds the selected tab, attaches items,
     * stops the refresh spinner, fills the footer and loads ads. error only loads ads.
     */
    private fun downloadOverAllData(){
        apiManager.getOverallAllList(
            complete = {

                setListItemByCurrentPosition()
                adapter?.items = items
                adapter?.notifyDataSetChanged()

                swipeLayout.isRefreshing = false
                updateFooter()
                onDataComplete()
            },
            next = { list ->
                // Lists arrive in the order: up, down, volume, turnover
                if(list.size == 4){
                    upList.addAll(list[0])
                    downList.addAll(list[1])
                    volumeList.addAll(list[2])
                    turnoverList.addAll(list[3])
                }
            },
            error = {
                onDataComplete()
            })
    }

    /**
     * The selected tab gets bg_selected_tab and the other three get bg_m18.
     */
    private fun tabColorMap() {
        when(currentType){
            TabBarType.Up -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            TabBarType.Down -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            TabBarType.Volume -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
            }
            TabBarType.Turnover -> {
                tab_up.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_down.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_volume.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_m18))
                tab_turnover.setBackgroundColor(ContextCompat.getColor(context!!, R.color.bg_selected_tab))
            }
        }
    }

    /**
     * Called after a download completes or fails and after every tab click, so ads are reloaded
     * each time.
     */
    private fun onDataComplete() {
        loadAllAds()
    }
}
