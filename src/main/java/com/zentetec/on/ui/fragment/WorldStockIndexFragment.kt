/*
 * Lists world stock indices in a pull-to-refresh list, with a footer that shows when the data was
 * last updated. downloadData clears the shared items list and asks getWorldStockIndex for data.
 * One callback appends the returned items and saves modtime into updateTime. Another redraws the
 * list, rebuilds the footer from updateTime and stops the spinner. onResume redraws rows and the
 * footer for the current settings, logs an analytics action, and loads the bottom banner once per
 * instance.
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
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.WorldStockIndex
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.WorldIndexBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.WorldIndexProvider
import kotlinx.android.synthetic.main.fragment_stock_index.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class WorldStockIndexFragment : BaseListFragment() {

    private val apiManager = MasterApiManager.create()
    private val items = Items()
    /**
     * Raw update time in yyyyMMddHHmm form; it stays empty until the first successful download.
     */
    private var updateTime = ""

    override fun onRefresh() {
        super.onRefresh()
        downloadData()
        // A manual refresh reloads the banner each time, whatever adsIsLoaded says.
        loadBottomBanner()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        initView()
        downloadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        // Logged on every resume, not only the first one.
        AnalyticsHelper.logAction(context!!,landingData,"world_indicies")
        // adsIsLoaded stops the banner from loading again when the fragment resumes more than
        // once.
        if(!adsIsLoaded) {
            adsIsLoaded = true
            loadBottomBanner()
        }
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        updateFooter()
    }

    private fun updateFooter(){
        try {
            val footerLeft = view!!.findViewById<CusTranslateTextView>(R.id.txt_footer_left)
            // Any failure here is caught below and leaves the footer text as it was. This covers a
            // null view, a missing config, or fewer than two footer types.
            val footerTypes = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!
            // Uses the left text of footer type 1 and swaps "(time)" for updateTime, converted
            // from yyyyMMddHHmm to yyyy/MM/dd   HH:mm.
            footerLeft.text = footerTypes[1].left.replace("(time)", CusDate().getDateFormat(updateTime,"yyyyMMddHHmm","yyyy/MM/dd   HH:mm"))
        } catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    private fun initView() {
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        rList.layoutManager = LinearLayoutManager(context)
        adapter = MultiTypeAdapter()
        rList.adapter = adapter
        // Each WorldStockIndex.Item gets one of two providers.
        adapter!!.register(WorldStockIndex.Item::class.java)
            .to(WorldIndexProvider(),WorldIndexBigFontProvider())
            .withLinker { position, data ->
                val SP = SettingHolder(PreferenceManager.getDefaultSharedPreferences(context))
                // Index 1 selects WorldIndexBigFontProvider and index 0 selects
                // WorldIndexProvider. The setting is read each time a row's type is resolved, so a
                // change takes effect on the next notifyDataSetChanged, such as the one in
                // onResume.
                if(SP.layoutDisplay == "big_font") 1 else 0
            }
        adapter?.items = items
        // Only the left footer is used; the right one is hidden.
        view!!.findViewById<CusTranslateTextView>(R.id.txt_footer_right).visibility = View.GONE
    }

    private fun downloadData() {
        items.clear()
        // Empties the visible list right away, so old rows are not shown while the request is
        // pending.
        adapter?.notifyDataSetChanged()
        apiManager.getWorldStockIndex(
            {
                updateFooter()
                adapter?.notifyDataSetChanged()
                swipeLayout.isRefreshing = false
            },
            {
                // Items are appended, not replaced; the earlier clear keeps a refresh from showing
                // duplicate rows.
                items.addAll(it.item)
                updateTime = it.modtime
            },
            {
                // errors are ignored
            })
    }
}
