/*
 * Shows a stock's sector screen with two tabs, a peer list and sector news, each backed by a child
 * fragment placed in the sector content container. onViewCreated reads the stock fields from the
 * arguments, adds the tabs, and then asks the API manager for the stock's sector. The sector's
 * uuid and name, once received, go into the child's arguments. currentSection records the last
 * chosen tab so the API callback can show it again, and the manager is disposed when the view is
 * destroyed.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.TabBar

class QuoteSectorMainFragment : Fragment() {
    private var stockCode: String = ""
    private var stockName: String = ""
    private var stockLocation: String = ""
    /**
     * Filled from the first sector in the API response and empty until then, in which case
     * children receive an empty uuid and sectorName.
     */
    private var sectorName: String = ""
    private var uuid: String = ""
    private var currentSection: SectorSection = SectorSection.SECTOR
    private val apiManager = MasterApiManager.Factory.create()
    private lateinit var landingData: SiteMapConfig.Overview.Tag

    private enum class SectorSection {
        SECTOR,
        NEWS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_sector_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        stockCode = arguments?.getString("stockCode").toString()
        stockName = arguments?.getString("stock_name").toString()
        stockLocation = arguments?.getString("stockLocation").toString()
        initView()
        getSectorData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the manager created with this fragment, matching the request started in
        // onViewCreated.
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    private fun updateLanguage() {
        view!!.findViewById<TabBar>(R.id.tabBar).updateLanguage()
    }

    /**
     * The response handler keeps only sectors[0], so an empty or null list leaves uuid and
     * sectorName unchanged. The first handler rebuilds the child for currentSection, which reads
     * uuid and sectorName as they stand at that moment.
     */
    private fun getSectorData() {
        apiManager.getStockSectorUUID(
            stockCode,
            {
                selectContentFragment(currentSection)
            },
            { response ->
                response.sectors?.let { sectors ->
                    if (sectors.isNotEmpty()) {
                        uuid = sectors[0]!!.uuid!!
                        sectorName = sectors[0]!!.name!!
                    }
                }
            },
            {
                // 請求失敗時重試
                getSectorData()
            }
        )
    }

    private fun initView() {
        // 添加同業一覽 tab
        view!!.findViewById<TabBar>(R.id.tabBar).addTabItemWithBackground(
            "同業一覽",
            true,
            R.drawable.tab_background_selector
        ) {
            selectContentFragment(SectorSection.SECTOR)
        }

        // 添加板塊新聞 tab
        view!!.findViewById<TabBar>(R.id.tabBar).addTabItemWithBackground(
            "板塊新聞",
            false,
            R.drawable.tab_background_selector
        ) {
            selectContentFragment(SectorSection.NEWS)
        }
    }

    private fun selectContentFragment(type: SectorSection) {
        // Set before the isAdded check, so a choice made while detached is still remembered for
        // the API callback.
        currentSection = type

        if (isAdded) {
            val argument = Bundle().apply {
                putSerializable(getString(R.string.landingParm), landingData)
                putString("stockCode", stockCode)
                putString("stock_name", stockName)
                putString("uuid", uuid)
            }

            val fragment: Fragment = when (type) {
                SectorSection.SECTOR -> {
                    QuoteSectorSubFragment().apply {
                        arguments = argument
                    }
                }
                SectorSection.NEWS -> {
                    // Adds to the same Bundle, so only the news child receives sectorName, while
                    // the peer-list child gets the landing tag, code, name and uuid.
                    argument.apply {
                        putString("sectorName", sectorName)
                    }
                    QuoteSectorNewsFragment().apply {
                        arguments = argument
                    }
                }
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.sector_content_container, fragment)
                .commit()
        }
    }
}
