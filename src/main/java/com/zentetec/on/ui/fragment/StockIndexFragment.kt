/*
 * Shows a pull-to-refresh list of stock index rows for one market, with a footer whose text comes
 * from remote config. onViewCreated reads the landing tag from the arguments and takes the first
 * key of its landingParm as the location. It then builds the adapter and both row providers in
 * initView and starts downloadData. The download callbacks fill data and items, attach the
 * adapter, stop the spinner and fill the footer. onRefresh empties both lists and runs the
 * download again. data and items hold the same row objects, so the expand handlers change isExpand
 * on exactly the rows that are shown.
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
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.StockIndexData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.StockIndexBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.StockIndexProvider

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class StockIndexFragment : BaseListFragment() {

    private var location: String = ""
    /**
     * There is one manager per fragment instance, and it is disposed in onDestroyView together
     * with the view that its callbacks write to.
     */
    private val apiManager: MasterApiManager = MasterApiManager.Factory.create()
    /**
     * This is the backing list that downloadData hands to the adapter. Rows are only appended to
     * it, so it must be cleared before a new download or rows would repeat.
     */
    private val items = Items()
    /**
     * -1 means no row has been tapped yet. It is overwritten with the tapped position and passed
     * to whichever provider handled the tap.
     */
    private var expandedPosition = -1;
    private lateinit var provider: StockIndexProvider
    private var data = arrayListOf<StockIndexData>()
    private lateinit var providerBigFont: StockIndexBigFontProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This throws if the fragment was created without arguments, or if the value under this
        // key is missing or is not a Tag.
        landingData = this.arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        // Only the first key is used; it selects the market for the API call, both providers and
        // the footer type.
        location = App.instance.getKey(landingData.landingParm)[0]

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
        AnalyticsHelper.logAction(context!!, landingData, "indicies")
        // adsIsLoaded stops the bottom banner from being requested on every resume, but onRefresh
        // requests it again regardless.
        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadBottomBanner()
        }
    }

    private fun updateLanguage() {
        adapter?.notifyDataSetChanged()
        updateFooter()
    }

    /**
     * The footer text comes from the remote footer types: index 1 when the location is "cn", index
     * 2 otherwise, with "(time)" replaced by the first row's ltt. If data is empty, the config is
     * missing or the type list is too short, the exception is swallowed and the footer keeps its
     * previous text.
     */
    private fun updateFooter() {
        try {
            val ltt = data[0].ltt
            if (location == "cn") {
                this.requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_left).text =
                    BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].left.replace("(time)", ltt)
                this.requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_right).text =
                        BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![1].right
            } else {
                this.requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_left).text =
                    BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![2].left.replace("(time)", ltt)
                this.requireView().findViewById<CusTranslateTextView>(R.id.txt_footer_right).text =
                    BasicConfigIns.getConfig()?.remoteSetting?.footerType?.type!![2].right
            }
        } catch (e: Exception) {
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Both lists are emptied and the adapter is notified, so the old rows disappear before the
        // new download appends fresh ones.
        items.clear()
        data.clear()
        adapter?.notifyDataSetChanged()
        downloadData()
        loadBottomBanner()
    }

    private fun initView() {
        // The spinner is shown at once because downloadData is started right after initView
        // returns.
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = true
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        adapter = MultiTypeAdapter()
        this.requireView().findViewById<RecyclerView>(R.id.rList).layoutManager = LinearLayoutManager(context)
        // A tap toggles the tapped row and collapses every other row. For example, with row 2
        // open, tapping row 2 closes it, while tapping row 4 opens row 4 and closes row 2.
        provider = StockIndexProvider(location) { position ->
            expandedPosition = position
            provider.setExpandedPosition(expandedPosition)
            for (i in 0 until data.size) {
                if (i == position) {
                    data[i].isExpand = !data[i].isExpand
                } else {
                    data[i].isExpand = false
                }
            }
            this.adapter?.notifyDataSetChanged()
        }

        // The big-font layout uses the same toggle logic; each provider only receives the expanded
        // position for taps it handled itself.
        providerBigFont = StockIndexBigFontProvider(location) { position ->
            expandedPosition = position
            providerBigFont.setExpandedPosition(expandedPosition)
            for (i in 0 until data.size) {
                if (i == position) {
                    data[i].isExpand = !data[i].isExpand
                } else {
                    data[i].isExpand = false
                }
            }
            this.adapter?.notifyDataSetChanged()
        }

        // The linker runs for each item and reads the layoutDisplay setting every time, so a
        // setting change applies on the next rebind. "big_font" picks index 1 (providerBigFont);
        // any other value picks index 0 (provider).
        adapter!!.register(StockIndexData::class.java)
            .to(provider, providerBigFont)
            .withLinker { _, _ ->
                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                return@withLinker if (SettingHolder(defaultSharedPreferences).layoutDisplay == "big_font") 1 else 0
            }
    }

    private fun downloadData() {
        // getStockIndex takes three callbacks. The second receives the list, the first binds the
        // adapter and fills the footer, and the third stops the spinner on error.
        apiManager.getStockIndex(location,
                {
                    // The adapter is attached here rather than in initView, so the RecyclerView
                    // has no adapter until this callback runs.
                    this.requireView().findViewById<RecyclerView>(R.id.rList).adapter = adapter
                    adapter?.items = items
                    adapter?.notifyDataSetChanged()
                    this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    this.requireView().findViewById<View>(R.id.footer_container).visibility = View.VISIBLE
                    updateFooter()
                },
                {
                    // data is replaced by the received list while items gains the same elements,
                    // so the expand handlers and the footer read the objects the rows display.
                    data = it
                    items.addAll(data)
                },
                {
                    // Error
                    this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }
        )
    }
}
