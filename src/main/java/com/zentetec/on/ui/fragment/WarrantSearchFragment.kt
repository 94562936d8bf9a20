package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.StockItem
import kotlinx.android.synthetic.main.fragment_warrant_search.*

/**
 * The warrant search page (landing "WarrantSearch"). A row of kinds (call, put, bull, bear; the
 * tag's landingParm when it names one, else call) and a search field over one child page: first
 * the popular stocks, then the stocks found for the typed text, then the warrants of the kind for
 * the stock picked in either list.
 */
class WarrantSearchFragment : Fragment() {

    private lateinit var landingData: SiteMapConfig.Overview.Tag
    private val kinds = listOf("call" to R.id.kindCall, "put" to R.id.kindPut, "bull" to R.id.kindBull, "bear" to R.id.kindBear)
    private var kind = "call"
    private var shownStock: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_warrant_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        kinds.find { it.first == landingData.landingParm }?.let { kind = it.first }
        for ((k, tab) in kinds) {
            // a kind shows the popular stocks again, or the warrants of the stock on show
            view.findViewById<View>(tab).setOnClickListener {
                kind = k
                shownStock?.let { showStock(it) } ?: showPage(WarrantSearchTopStockFragment(), Bundle())
            }
        }
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = searchText.text.toString().trim()
                // an empty search goes back to the popular stocks
                shownStock = null
                if (key.isEmpty()) showPage(WarrantSearchTopStockFragment(), Bundle())
                else showPage(WarrantSearchResultFragment(), Bundle().apply { putString("searchKey", key) })
                true
            } else false
        }
        if (savedInstanceState == null) showPage(WarrantSearchTopStockFragment(), Bundle())
    }

    fun topStockOnClickCallBack(stock: PopularStockListData.X) {
        showStock(stock.s)
    }

    fun searchResultOnClickCallBack(stock: StockItem) {
        showStock(stock.code)
    }

    private fun showStock(stockCode: String) {
        shownStock = stockCode
        showPage(WarrantSearchDataFragment(), Bundle().apply { putString("stockCode", stockCode) })
    }

    // every page gets the tag and the chosen kind
    private fun showPage(fragment: Fragment, args: Bundle) {
        args.putSerializable(getString(R.string.landingParm), landingData)
        args.putString("type", kind)
        fragment.arguments = args
        childFragmentManager.beginTransaction().replace(R.id.content_container, fragment).commit()
    }
}
