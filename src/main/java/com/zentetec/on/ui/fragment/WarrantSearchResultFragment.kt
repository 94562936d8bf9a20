/*
 * Searches stocks for the key passed under searchKey and lists the matches; tapping one saves it
 * and, when the parent is a WarrantSearchFragment, passes it up. searchStock asks MasterApiManager
 * with market HK. The lambda receiving the raw XML converts it to JSON, applies
 * JsonForceListManager to /stockList/stock and parses it with Gson into searchResult. Another
 * lambda copies searchResult into the shared items list and redraws, and the error lambda logs and
 * clears searchResult.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.xml.SearchResult
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.ui.adapter.multitype_provider.SearchResultViewProvider
import com.zentetec.on.utilities.JsonForceListManager
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import kotlinx.android.synthetic.main.fragment_warrant_search_result.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import mu.KotlinLogging
import org.json.JSONException

class WarrantSearchResultFragment : Fragment() {

    /**
     * Null when nothing was parsed, the response had no stock entries, or the request failed.
     */
    private var searchResult: ArrayList<StockItem>? = null

    private var adapter = MultiTypeAdapter()
    /**
     * The same list object the adapter holds from initAdapter, so updates clear and refill it in
     * place.
     */
    private var items = Items()

    private val logger = KotlinLogging.logger {}
    private var apiManager = MasterApiManager.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_warrant_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchKey = arguments!!.getString("searchKey")

        initAdapter()
        // Throws if the searchKey argument is absent.
        searchStock(searchKey!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    private fun updateLanguage() {
        adapter.notifyDataSetChanged()
    }

    private fun initAdapter() {
        rList.layoutManager = LinearLayoutManager(context)
        adapter.register(StockItem::class.java, SearchResultViewProvider {
            App.instance.saveStockToDB(it)
            val parentFragment = parentFragment
            if (parentFragment is WarrantSearchFragment) {
                parentFragment.searchResultOnClickCallBack(it)
            }
        })
        adapter.items = items
        rList.adapter = adapter
    }

    private fun searchStock(searchKey: String) {
        // An empty key sends no request, so the list stays empty.
        if (searchKey == "")
            return

        apiManager.getSearchResult("HK", searchKey, {
            items.clear()
            searchResult?.let { items.addAll(it) }
            adapter.notifyDataSetChanged()
        }, {
            val xmlToJson = XmlToJson.Builder(it).build()
            val json = xmlToJson.toJson()
            val jManager = JsonForceListManager()

            jManager.forceList("/stockList/stock")
            // With no JSON, str is null and Gson returns null for it, so searchResult stays null.
            if (json != null) {
                try {
                    jManager.formatObject(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            val str = json?.toString()

            // Cleared first so a response without usable matches leaves no earlier results behind.
            searchResult = null
            Gson().fromJson(str, SearchResult::class.java)?.let { searchResultTemp ->
                searchResult = if (searchResultTemp.stockList.stock != null) {
                    ArrayList(searchResultTemp.stockList.stock)
                } else {
                    null
                }
            }
        }, {
            // Clearing here means the next redraw from searchResult shows an empty list.
            logger.error { it }
            searchResult = null
        })
    }
}
