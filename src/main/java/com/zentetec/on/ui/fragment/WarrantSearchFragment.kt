package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.StockItem

/**
 * The warrant search page (landing "WarrantSearch"). A row of kinds (call, put, bull, bear; the
 * tag's landingParm when it names one, else call) and a search field over one child page: first
 * the popular stocks, then the stocks found for the typed text, then the warrants of the kind for
 * the stock picked in either list.
 */
class WarrantSearchFragment : Fragment() {

    private lateinit var landingData: SiteMapConfig.Overview.Tag
    private lateinit var searchText: EditText
    private val kinds = listOf("call" to R.string.quote_tab_call, "put" to R.string.quote_tab_put, "bull" to R.string.quote_tab_bull, "bear" to R.string.quote_tab_bear)
    private var kind = "call"
    private var shownStock: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        searchText = EditText(inflater.context)
        searchText.hint = "股票編號 / 名稱"
        searchText.setSingleLine()
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        val page = FrameLayout(inflater.context)
        page.id = R.id.content_container
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        val kindBar = LinearLayout(inflater.context)
        for ((k, title) in kinds) {
            val tab = TextView(inflater.context)
            tab.setText(title)
            tab.gravity = Gravity.CENTER
            tab.setPadding(0, 16, 0, 16)
            // a kind shows the popular stocks again, or the warrants of the stock on show
            tab.setOnClickListener {
                kind = k
                shownStock?.let { showStock(it) } ?: showPage(WarrantSearchTopStockFragment(), Bundle())
            }
            kindBar.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(kindBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(searchText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(page, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        kinds.find { it.first == landingData.landingParm }?.let { kind = it.first }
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
