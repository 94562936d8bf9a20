/*
 * Shows a swipe-refreshable list of forex and gold rows whose data comes from a MasterApiManager.
 * onViewCreated reads the landing tag from the arguments, builds the adapter and starts the first
 * fetch, and each pull-to-refresh fetches again and reloads the bottom banner. A result is stored
 * in forexData, pushed into the adapter, and its modification time is written into the footer
 * label. onResume re-notifies the adapter and rebuilds the footer so the shown text follows the
 * current language.
 */
package com.zentetec.on.ui.fragment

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
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusDate
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.ForexData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.ForexGoldBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.ForexGoldProvider
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ForexGoldFragment : BaseListFragment() {
    private var forexData: ForexData? = null
    private var apiManager = MasterApiManager.Factory.create()

    override fun onRefresh() {
        super.onRefresh()
        getForexData()
        loadBottomBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forex_gold, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must exist and hold a SiteMapConfig.Overview.Tag under the landingParm
        // key, or the !! or the cast throws.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        initView()
        getForexData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // apiManager is created once per fragment instance but is disposed each time the view is
        // torn down.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
        AnalyticsHelper.logAction(requireContext(), landingData, "forex")
        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        updateFooter()
    }

    private fun updateFooter() {
        // Any failure is swallowed and leaves the label unchanged: no data yet (forexData still
        // null), no footer config, fewer than three footer entries, or an unparsable time.
        try {
            val modTime = forexData!!.modTime
            val modTimeLabel = requireView().findViewById<CusTranslateTextView>(R.id.modTimeLabel)
            val footerType = BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!!
            // Takes the third footer entry's left text and replaces its "(time)" placeholder with
            // modTime converted from yyyyMMddHHmmss to yyyy/MM/dd HH:mm.
            val text = footerType[2].left.replace(
                "(time)",
                CusDate().getDateFormat(modTime, "yyyyMMddHHmmss", "yyyy/MM/dd   HH:mm")
            )
            modTimeLabel.text = text
        } catch (ignore: Exception) {
        }
    }

    private fun initView() {
        // Starts the spinner before the first fetch; the fetch callbacks turn it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this@ForexGoldFragment)
        adapter = MultiTypeAdapter().apply {
            // Picks the big-font row layout when that display setting is chosen
            register(ForexData.ForexItem::class.java).to(
                ForexGoldProvider { }, ForexGoldBigFontProvider { }
            ).withLinker { position, forexItem ->
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(requireContext())).layoutDisplay == "big_font") 1 else 0
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rList).layoutManager = LinearLayoutManager(context)
        // forexData is still null before the first fetch, so the list starts empty.
        adapter?.items = forexData?.forexItems ?: Items()
        requireView().findViewById<RecyclerView>(R.id.rList).adapter = adapter
    }

    private fun getForexData() {
        // Of the three callbacks, the first notifies the adapter and stops the spinner. The second
        // stores the result and fills the list. The third only stops the spinner.
        apiManager.getForexData({
            adapter?.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }, {
            forexData = it
            onDataComplete()
        }, { requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false })
    }

    private fun onDataComplete() {
        // forexData was assigned just before this call in the second callback, so the !! holds
        // here.
        adapter?.items = forexData!!.forexItems
        adapter?.notifyDataSetChanged()
        updateFooter()
    }
}
