/*
 * Shows one of four lists of dated records, each under its own tab, with data from a single
 * download. onViewCreated picks the starting tab from the arguments. It then sets up the list and
 * tab listeners, and only after that starts the download, because displaying rows needs
 * swipeLayout and the adapter to exist. The download splits every record into four parallel lists.
 * displayListChecking copies the list for currentType into the adapter and stops the refresh
 * spinner. Tab clicks, resume and swipe-to-refresh all pass through currentType, so the chosen tab
 * survives reloads.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.data.gson.DQBItemData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.multitype_provider.DQBViewProvider
import kotlinx.android.synthetic.main.fragment_dqb.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class DQBFragment : BaseListFragment() {


    /**
     * Reused for every redisplay: displayListChecking clears and refills this same instance rather
     * than building a new one.
     */
    private val items = Items()
    private val apiManager = MasterApiManager.Factory.create()


    /**
     * Filled side by side, so index i in each of the four lists comes from the same downloaded
     * record and date.
     */
    private var shList = arrayListOf<DQBItemData>()
    private var szList = arrayListOf<DQBItemData>()
    private var cscshList = arrayListOf<DQBItemData>()
    private var cscszList = arrayListOf<DQBItemData>()
    /**
     * Stays sh when the qdb_type argument is missing or matches none of the four names.
     */
    private var currentType = TabType.sh

    override fun onRefresh() {
        super.onRefresh()
        // Reloads every list, but the shown tab does not change because the display step reads
        // currentType.
        downloadDQBData()
        loadBottomBanner()
    }

    private enum class TabType {
        sh, sz, cscsh, cscsz
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dqb, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the arguments bundle and this entry must be present, and it must be a Tag;
        // otherwise the `!!` or the cast throws.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        val qdb_type = arguments!!.getString("qdb_type")
        when (qdb_type) {
            "sh" -> {
                currentType = TabType.sh
            }
            "sz" -> {
                currentType = TabType.sz
            }
            "cscsh" -> {
                currentType = TabType.cscsh
            }
            "cscsz" -> {
                currentType = TabType.cscsz
            }
        }
        // initView must come before downloadDQBData, since the download callbacks call
        // displayListChecking, which touches swipeLayout and the adapter.
        initView()
        downloadDQBData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed together with the view, because the download callbacks reach into view
        // references such as swipeLayout.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so labels pick up any language change made while the fragment was
        // hidden.
        updateLanaguage()

        // Event names do not match the enum names: sh logs "hksh", while cscsh logs "shhk"; the
        // same mapping is repeated in the tab listeners.
        when (currentType) {
            TabType.sh -> {
                AnalyticsHelper.logAction(this.context!!, 604, "hksh")
            }
            TabType.sz -> {
                AnalyticsHelper.logAction(this.context!!, 604, "hksz")
            }
            TabType.cscsh -> {
                AnalyticsHelper.logAction(this.context!!, 604, "shhk")
            }
            TabType.cscsz -> {
                AnalyticsHelper.logAction(this.context!!, 604, "szhk")
            }
        }
        loadBottomBanner()
    }

    private fun updateLanaguage() {
        // Rebinds the existing rows so their text is also produced again under the current
        // language.
        adapter?.notifyDataSetChanged()
        tab_sh.text = tab_sh.context.getString(R.string.tab_sh)
        tab_cscsh.text = tab_cscsh.context.getString(R.string.tab_cscsh)
        tab_sz.text = tab_sz.context.getString(R.string.tab_sz)
        tab_cscsz.text = tab_cscsz.context.getString(R.string.tab_cscsz)
        tag_date.text = tag_date.context.getString(R.string.date)
        tag_balance.text = tag_balance.context.getString(R.string.daily_balance)
        tag_amount.text = tag_amount.context.getString(R.string.amount)
        tag_inOutFlow.text = tag_inOutFlow.context.getString(R.string.inflow_outflow)
        tag_balance_unit.text = getString(R.string.rmb_dollar)
        tag_inOutFlow_unit.text = getString(R.string.rmb_dollar)
    }

    private fun initView() {
        // The spinner starts on at once and is turned off only in displayListChecking.
        swipeLayout.isEnabled = true
        swipeLayout.isRefreshing = true
        swipeLayout.setOnRefreshListener(this)

        // adapter is inherited and nullable, hence the safe calls here and in displayListChecking.
        adapter = MultiTypeAdapter()
        adapter?.register(DQBItemData::class.java, DQBViewProvider())
        rList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this.context)
        rList.adapter = adapter
        // Colours the tab chosen from the arguments before any click.
        checkTabBarColor(currentType)

        tab_sh.setOnClickListener {
            // currentType is set first so a later refresh or download callback shows this tab.
            // Switching tabs uses the cached lists and starts no new download.
            currentType = TabType.sh
            displayListChecking(TabType.sh)
            checkTabBarColor(TabType.sh)
            AnalyticsHelper.logAction(this.context!!, 604, "hksh")
            loadBottomBanner()
        }
        tab_cscsh.setOnClickListener {
            currentType = TabType.cscsh
            displayListChecking(TabType.cscsh)
            checkTabBarColor(TabType.cscsh)
            AnalyticsHelper.logAction(this.context!!, 604, "shhk")
            loadBottomBanner()
        }

        tab_sz.setOnClickListener {
            currentType = TabType.sz
            displayListChecking(TabType.sz)
            checkTabBarColor(TabType.sz)
            AnalyticsHelper.logAction(this.context!!, 604, "hksz")
            loadBottomBanner()
        }

        tab_cscsz.setOnClickListener {
            currentType = TabType.cscsz
            displayListChecking(TabType.cscsz)
            checkTabBarColor(TabType.cscsz)
            AnalyticsHelper.logAction(this.context!!, 604, "szhk")
            loadBottomBanner()
        }
    }

    /**
     * Exactly one tab gets the selected colour and the other three get the normal one; for example
     * cscsz highlights only tab_cscsz.
     */
    private fun checkTabBarColor(currentState: TabType) {
        val selected = R.color.bg_selected_tab
        val normal = R.color.bg_tab
        when (currentState) {
            TabType.sh -> {
                tab_sh.setBackgroundColor(ContextCompat.getColor(context!!, selected))
                tab_cscsh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_sz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
            }
            TabType.sz -> {
                tab_sh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_sz.setBackgroundColor(ContextCompat.getColor(context!!, selected))
                tab_cscsz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
            }
            TabType.cscsh -> {
                tab_sh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsh.setBackgroundColor(ContextCompat.getColor(context!!, selected))
                tab_sz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
            }
            TabType.cscsz -> {
                tab_sh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsh.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_sz.setBackgroundColor(ContextCompat.getColor(context!!, normal))
                tab_cscsz.setBackgroundColor(ContextCompat.getColor(context!!, selected))
            }
        }
    }

    private fun downloadDQBData() {
        // The second callback receives the records; the first and third both redisplay the current
        // tab from whatever the lists then hold.
        apiManager.getDQBData(
                {
                    displayListChecking(currentType)
                },
                {

                    // An empty response skips the clears, so the previously downloaded rows stay
                    // visible.
                    if (it.isNotEmpty()) {
                        // drop data from an earlier download so a refresh does not duplicate rows
                        shList.clear()
                        szList.clear()
                        cscshList.clear()
                        cscszList.clear()
                        // Each record becomes one row in every list with the same recordDate; for
                        // example, 5 records give 5 rows per tab.
                        for (i in 0 until it.size) {
                            val dqbData = it[i]
                            shList.add(DQBItemData(dqbData.recordDate, dqbData.shdqb, dqbData.shdqbPercentage, dqbData.shCIOFlag))
                            szList.add(DQBItemData(dqbData.recordDate, dqbData.szdqb, dqbData.szdqbPercentage, dqbData.szCIOFlag))
                            cscshList.add(DQBItemData(dqbData.recordDate, dqbData.cscshq, dqbData.cscshqPercentage, dqbData.cscshCIOFlag))
                            cscszList.add(DQBItemData(dqbData.recordDate, dqbData.cscszq, dqbData.cscszqPercentage, dqbData.cscszCIOFlag))
                        }
                    }
                },
                {
                    displayListChecking(currentType)
                }
        )
    }

    private fun displayListChecking(state: TabType) {
        // Clearing first means the view always holds exactly one tab's rows, never a mix.
        items.clear()
        when (state) {
            TabType.sh -> {
                items.addAll(shList)
            }
            TabType.sz -> {
                items.addAll(szList)
            }
            TabType.cscsh -> {
                items.addAll(cscshList)
            }
            TabType.cscsz -> {
                items.addAll(cscszList)
            }
        }
        adapter?.items = items
        adapter?.notifyDataSetChanged()
        // Every path that displays data ends here, so this is what stops both the initial and the
        // swipe-started loading indicator.
        swipeLayout.isRefreshing = false
    }

}
