/*
 * Hosts a warrant-related quote screen. It reads the stock identity and landing tag from its
 * arguments, builds a row of tabs on a TabBar whose set depends on the stock type, and swaps a
 * QuoteRelWarrantSubFragment into its content container for the chosen tab. onViewCreated must
 * fill the fields before initView runs, because selectContentFragment reads them when it builds
 * the child's arguments. The first tab in the list starts selected and its content is shown at
 * once, and onResume refreshes the tab labels' language each time the fragment comes back.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.TabBar

class QuoteRelWarrantMainFragment : Fragment() {
    /**
     * Required landing tag, set in onViewCreated from the argument keyed by the landingParm string
     * and passed unchanged to every child fragment.
     */
    private lateinit var landingData: SiteMapConfig.Overview.Tag

    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    /**
     * Defaults to HK stock when the stock_type argument is absent, which gives the four-tab
     * layout.
     */
    private var currentStockType: QuoteActivity.QuoteStockType = QuoteActivity.QuoteStockType.QUOTE_HK_STOCK

    /**
     * Describes one tab before it is added to the TabBar: its label, whether it starts selected,
     * its background drawable, and the sub_type key forwarded to the child fragment.
     */
    inner class TabItem(
        val name: String,
        val isSelected: Boolean,
        val drawableRes: Int,
        val type: String
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_warrant_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! and the cast require the landing tag to be present. The string reads below call
        // toString on a nullable value, so a missing key becomes the text "null" rather than an
        // empty string.
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()
        arguments?.getSerializable("stock_type")?.let {
            currentStockType = it as QuoteActivity.QuoteStockType
        }
        initView(currentStockType)
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    private fun updateLanguage() {
        view!!.findViewById<TabBar>(R.id.tabBar).updateLanguage()
    }

    private fun initView(stockType: QuoteActivity.QuoteStockType) {
        val tabItems = mutableListOf<TabItem>()

        // HK stock and index get call, put, bull and bear tabs, warrant gets call and put, and
        // CBBC gets bull and bear. In each case only the first entry is created selected.
        when (stockType) {
            QuoteActivity.QuoteStockType.QUOTE_HK_STOCK -> {
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_call),
                    true,
                    R.drawable.tab_background_selector,
                    "call"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_put),
                    false,
                    R.drawable.tab_background_selector,
                    "put"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bull),
                    false,
                    R.drawable.tab_background_selector,
                    "bull"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bear),
                    false,
                    R.drawable.tab_background_selector,
                    "bear"
                ))
            }
            QuoteActivity.QuoteStockType.QUOTE_WARRANT -> {
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_call),
                    true,
                    R.drawable.tab_background_selector,
                    "call"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_put),
                    false,
                    R.drawable.tab_background_selector,
                    "put"
                ))
            }
            QuoteActivity.QuoteStockType.QUOTE_CBBC -> {
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bull),
                    true,
                    R.drawable.tab_background_selector,
                    "bull"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bear),
                    false,
                    R.drawable.tab_background_selector,
                    "bear"
                ))
            }
            QuoteActivity.QuoteStockType.QUOTE_INDEX -> {
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_call),
                    true,
                    R.drawable.tab_background_selector,
                    "call"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_put),
                    false,
                    R.drawable.tab_background_selector,
                    "put"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bull),
                    false,
                    R.drawable.tab_background_selector,
                    "bull"
                ))
                tabItems.add(TabItem(
                    resources.getString(R.string.quote_tab_bear),
                    false,
                    R.drawable.tab_background_selector,
                    "bear"
                ))
            }
            else -> {}
        }

        // Each click handler captures its own item.type, so tapping the third HK-stock tab, for
        // example, calls selectContentFragment with "bull".
        tabItems.forEach { item ->
            view!!.findViewById<TabBar>(R.id.tabBar).addTabItemWithBackground(
                item.name,
                item.isSelected,
                item.drawableRes
            ) {
                selectContentFragment(item.type)
            }
        }

        // 默認顯示第一個項目
        selectContentFragment(tabItems[0].type)
    }

    private fun selectContentFragment(type: String) {
        // Skipped while the fragment is detached, since getString and childFragmentManager need an
        // attached fragment.
        if (isAdded) {
            val subFragment = QuoteRelWarrantSubFragment().apply {
                // Inside apply, arguments belongs to the new sub-fragment. The qualified this@
                // references below make the landing tag and string come from the host rather than
                // from the child, which is also a Fragment.
                arguments = Bundle().apply {
                    putInt("adZoneIndex", 2)
                    putString("sub_type", type)
                    putString("stockCode", stockCode)
                    putString("stock_name", stockName)
                    putSerializable("stock_type", currentStockType)
                    putSerializable(this@QuoteRelWarrantMainFragment.getString(R.string.landingParm), this@QuoteRelWarrantMainFragment.landingData)
                }
            }
            // replace drops whatever child is already in the container, so only one tab's content
            // exists at a time. commit schedules the change rather than applying it at once.
            childFragmentManager.beginTransaction()
                .replace(R.id.warrant_content_container, subFragment)
                .commit()
        }
    }
}
