/*
 * Shows two entries picked from the hot-stock list returned by getTopHotAllList, with a
 * pull-to-refresh list whose taps are forwarded to an enclosing WarrantSearchFragment.
 * onViewCreated reads the arguments, builds the adapter and starts the first download. Every later
 * refresh calls the same download. The download refills the shared items list in its first
 * callback, and redraws the list and stops the spinner in its second.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.adapter.multitype_provider.PopularStockViewProvider
import kotlinx.android.synthetic.main.fragment_warrant_search_top_stock.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class WarrantSearchTopStockFragment : BaseListFragment() {

    private val items = Items()
    private val apiManager = MasterApiManager.create()
    /**
     * Set from the "type" argument; a missing argument becomes the text "null" through toString,
     * which takes the non-bull/bear branch.
     */
    private var type = ""
    private var popularStockList = ArrayList<PopularStockListData>()

    override fun onRefresh() {
        super.onRefresh()
        downloadPopularStockData()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_warrant_search_top_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // Must be read before the first download, because the download uses it to decide which
        // entries to show.
        type = arguments!!.getString("type").toString()
        initAdapter()
        downloadPopularStockData()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed with the view, since the download callbacks touch swipeLayout and the adapter,
        // which belong to that view.
        apiManager.dispose()
    }

    private fun updateLanguage() {
        // Rebinds every row on resume so each row is drawn again with the current settings.
        adapter?.notifyDataSetChanged()
    }

    private fun initAdapter() {
        adapter = MultiTypeAdapter()
        rList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        adapter?.let {
            it.register(
                PopularStockListData::class.java,
                PopularStockViewProvider{ stockdata ->
                    if(parentFragment is WarrantSearchFragment) {
                        (parentFragment as WarrantSearchFragment).topStockOnClickCallBack(stockdata)
                    }
                }
            )
        }
        // The adapter keeps this same items instance, so the download only mutates it and then
        // calls notifyDataSetChanged.
        adapter?.setItems(items)
        rList.adapter = adapter
        // Shows the spinner until the download's second callback turns it off.
        swipeLayout.isRefreshing = true
        swipeLayout.isEnabled = true
        swipeLayout.setOnRefreshListener(this)
    }

    private fun downloadPopularStockData() {
        apiManager.getTopHotAllList(
            {
                items.clear()
                popularStockList = it
                // Each entry is flagged before display, so the view provider can tell these rows
                // belong to warrant search.
                popularStockList.forEach { data -> data.warrantSearch = true }
                // For bull or bear, entries 0 and 1 are shown; for any other type, entries 0 and
                // 2. The list must hold at least two or three entries to match.
                if (type == "bull" || type == "bear") {
                    items.add(popularStockList[0])
                    items.add(popularStockList[1])
                } else {
                    items.add(popularStockList[0])
                    items.add(popularStockList[2])
                }
            },
            {
                adapter?.notifyDataSetChanged()
                swipeLayout.isRefreshing = false
            })
    }
}
