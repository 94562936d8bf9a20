/*
 * Shows a pull-to-refresh list of dividend memo entries loaded from MasterApiManager. Once the
 * view exists, the fragment reads its landing tag, wires the swipe layout and adapter in initView,
 * and then requests the data. Fetched entries go into dataList and, as the same objects, into
 * items, which is the adapter's backing list. Because of this, expand flags set on dataList
 * entries show up in the rows. A refresh clears both lists before fetching again.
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
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.DividendMemoBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.DividendMemoProvider

import kotlinx.android.synthetic.main.fragment_dividend_notice.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class DividendMemoFragment : BaseListFragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dividend_notice, container, false)
    }
    private val items = Items()
    private val apiManager = MasterApiManager.create()
    private var dataList = arrayListOf<DividendMemoData>()
    private var expandedPosition: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        initView()
        getDividendMemoData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called when the view goes away, because the fetch callbacks write to swipeLayout and the
        // footer views.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the footer labels and rebinds the rows on every resume, so changes to the remote
        // text or the layout setting show up when returning to this screen.
        updateLanguage()
        AnalyticsHelper.logAction(context!!, 415, "dividend_memo")
    }

    override fun onRefresh() {
        super.onRefresh()
        // Both lists are emptied and the adapter is notified before the new fetch, so no old rows
        // or stale positions stay visible while loading.
        items.clear()
        dataList.clear()
        adapter?.notifyDataSetChanged()
        getDividendMemoData()
        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].left
        txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
    }

    private fun initView() {
        // The spinner starts on and is turned off only by the complete or error callback.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)

        adapter = MultiTypeAdapter()
        val normalProvider = DividendMemoProvider(
            expandAction = { position -> expandAction(position) },
            onItemClick = {code -> App.instance.goToQuoteActivity(context!!, code)}
        )
        val bigFontProvider = DividendMemoBigFontProvider(
            expandAction = { position -> expandAction(position) },
            onItemClick = {code -> App.instance.goToQuoteActivity(context!!, code)}
        )

        adapter!!.register(DividendMemoData::class.java).to(
            normalProvider,
            bigFontProvider
        ).withLinker { _, item ->
            if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(context)).layoutDisplay == "big_font")
                1
            else 0
        }
        adapter?.items = items
        rList.adapter = adapter
        rList.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Works as an accordion. If row 2 is closed, tapping it opens it and closes all others.
     * Tapping row 2 again closes it, which leaves every row closed.
     */
    private fun expandAction(position: Int) {
        expandedPosition = position
        for (i in 0 until dataList.size) {
            if (i == position)
                dataList[i].isExpand = !dataList[i].isExpand
            else
                dataList[i].isExpand = false
        }
        adapter?.notifyDataSetChanged()
    }

    private fun getDividendMemoData() {
        apiManager.getDividendMemoData(
            complete = {
                adapter?.notifyDataSetChanged()
                swipeLayout.isRefreshing = false
                txt_footer_left.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].left
                txt_footer_right.text = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![8].right
            },error = {
                swipeLayout.isRefreshing = false
            },next = {data ->
                if (data.isNotEmpty()) {
                    // An empty batch changes nothing. Otherwise the whole dataList is appended to
                    // items, and the complete callback then refreshes the adapter.
                    dataList.addAll(data)
                    items.addAll(dataList)
                }
            })
    }
}
