/*
 * Shows a ranked list of popular stocks for one landing tag in a swipe-to-refresh RecyclerView.
 * onViewCreated reads the tag from the arguments, turns it into a location and stock pair, builds
 * the adapter and starts the download. onRefresh empties the shared items list and downloads
 * again. The API callbacks append the response into items and then bind items to the adapter, and
 * a row tap opens the quote screen for that row.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.multitype_provider.PopularityStockViewProvider
import kotlinx.android.synthetic.main.fragment_popularity_stock.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class PopularityStockListFragment : BaseListFragment() {
    /**
     * Shared by the adapter and the download callbacks, and cleared before each fetch so rows are
     * not appended twice.
     */
    private var items = Items()
    private val apiManager = MasterApiManager.create()
    private var location = ""
    private var stock = ""

    override fun onRefresh() {
        super.onRefresh()
        items.clear()
        adapter?.notifyDataSetChanged()
        downloadPopularStockList()
        loadBottomBanner()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_popularity_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // The lookup must return at least two entries: index 0 becomes location and index 1
        // becomes stock, both sent with every list request.
        var landingArray = App.instance.getKey(landingData.landingParm)
        location = landingArray[0]
        stock = landingArray[1]
        initView()
        items.clear()
        downloadPopularStockList()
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
        // Re-reads the header strings on each resume, so the texts follow the current resources.
        updateLanguage()
        AnalyticsHelper.logAction(context!!, landingData, "popular")
        loadBottomBanner()
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        tag_rank.text = tag_rank.context.getString(R.string.tag_rank)
        tag_stock_num.text = tag_stock_num.context.getString(R.string.tag_stock_code)
        tag_stock_name.text = tag_stock_name.context.getString(R.string.tag_stock_name)
    }

    private fun initView() {
        // Starts with the spinner on, because onViewCreated begins a download right after this.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
        adapter = MultiTypeAdapter()
        adapter?.register(PopularStockListData.X::class.java, PopularityStockViewProvider {
            App.instance.goToQuoteActivity(context!!, it)
        })
        rList.layoutManager = LinearLayoutManager(context)
        rList.adapter = adapter
    }

    private fun downloadPopularStockList() {
        apiManager.getPopularStockList(
                location, stock, { adapter?.items = items
            adapter?.notifyDataSetChanged()
            swipeLayout.isRefreshing = false
        }, { t ->
            if (!t.list.isEmpty()) {
                items.addAll(t.list)
            }

        }, { swipeLayout.isRefreshing = false })
    }
}
