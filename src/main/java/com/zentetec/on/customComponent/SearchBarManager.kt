/*
 * Runs a stock search bar in which typing, focus changes and the Done key either load
 * popular-stock lists (empty text) or send a search request (any other text), and shows the
 * results in a RecyclerView through a MultiTypeAdapter. Implementers supply the views, the API
 * manager and the mutable state these default methods share. initSearchBar must run first, because
 * it registers the view providers and listeners. Popular lists are added to searchRecyclerItems by
 * the download callbacks and reach the adapter through onDownloadPopularStockData. XML search
 * replies are parsed into searchResult and shown by initSearchAdapter.
 */
package com.zentetec.on.customComponent

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.activity.SearchStockActivity
import com.zentetec.on.adControllerWithKotlin.openX.ImpressionLog
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.SearchStockGsWarrant
import com.zentetec.on.data.gson.xml.SearchResult
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.ui.adapter.multitype_provider.PopularStockViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.SearchResultViewProvider
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.utilities.JsonForceListManager

import com.google.gson.Gson

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import mu.KLogger

import org.json.JSONException

@Deprecated("Please use StockSearchBar instead")
interface SearchBarManager {
    var searchBarApiManager: MasterApiManager

    var popularStockList: ArrayList<PopularStockListData>

    /**
     * Null after a failed search or a reply with no stock element; initSearchAdapter then shows an
     * empty list.
     */
    var searchResult: ArrayList<StockItem>?

    var searchStockGsWarrant: Array<SearchStockGsWarrant>?

    val searchAdapter: MultiTypeAdapter

    val searchBarActivity: Activity

    val editSearch: EditText

    val cancelBtn: ImageView

    val searchRecyclerView: RecyclerView

    val resultTagBar: ViewGroup

    /**
     * downloadPopularStockData replaces this list with a new one, so the adapter is re-pointed at
     * it each time it is shown.
     */
    var searchRecyclerItems: Items

    val logger: KLogger

    // Market code for the selected tab; the mainland markets also switch the stock type to "hotstock"
    val selectClass: String
        get() {
            // Any selectedClass other than 0, 1 or 2 falls through to this default, and stockType
            // is left unchanged.
            var type = "HK"

            when (selectedClass) {
                0 -> {
                    type = "HK"
                }
                1 ->{
                    type = "SH"
                    stockType = "hotstock"
                }
                2 ->{
                    type = "SZ"
                    stockType = "hotstock"
                }
            }
            return type
        }

    /**
     * Also written by the selectClass getter, so reading selectClass can change this value.
     */
    var stockType: String

    var selectedClass: Int

    fun initSearchAdapter() {
        // The tag bar is shown only when there is non-blank text, so the popular-stock view hides
        // it.
        resultTagBar.visibility = if (editSearch.text.toString().isNotBlank()) View.VISIBLE else View.GONE

        // Rebuilds the list from searchResult alone; a null searchResult leaves it empty.
        searchRecyclerItems.clear()
        searchResult?.let(searchRecyclerItems::addAll)
        searchAdapter.items = searchRecyclerItems
        searchAdapter.notifyDataSetChanged()
    }

    fun logGsWarrantImpressionIfNeeded() {
        // Logs only when the advert config carries an impressionTracking entry.
        AdvertConfigIns.config?.searchStockAdvert?.impressionTracking?.let { ImpressionLog.log(it) }
    }

    fun downloadGsWarrants() {
        fun onError() {
            onDownloadPopularStockData()
        }
        AdvertConfigIns.config?.searchStockAdvert?.impressionTracking?.let { ImpressionLog.log(it) }

        // onError is passed in both the first and the third callback slots, so
        // onDownloadPopularStockData runs from either of them; a successful reply only stores the
        // warrants for that step to read.
        searchBarApiManager.getSearchStockGsWarrant({onError()}, {searchStockGsWarrant = it}, {onError()})
    }

    fun downloadPopularStockData() {
        // Reading selectClass here runs its getter. For selectedClass 1 it returns "SH" and sets
        // the stockType property to "hotstock", so the call below becomes
        // getPopularStockList("sh", "hotstock", ...).
        val stockType = selectClass.toLowerCase()
        fun onSuccess(body: PopularStockListData) {
            body.stockType = stockType
            popularStockList.clear()
            popularStockList.add(body)
            // popularStockList holds only the one body at this point, so this loop tags and adds
            // exactly one entry.
            for (stock in popularStockList) {
                stock.warrantSearch = false
                stock.location = stockType
                searchRecyclerItems.add(stock)
            }
        }

        fun onError() {
            if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) {
                downloadGsWarrants()
            } else {
                onDownloadPopularStockData()
            }
        }

        resultTagBar.visibility = View.GONE
        searchRecyclerItems = Items()
        // Pending calls are dropped before a new one starts, so a reply for an earlier tab should
        // not append to the new list.
        searchBarApiManager.mCompositeDisposable.clear()

        // HK takes a separate list call, and its success handler adopts the whole returned list.
        if (stockType == "hk") {
            fun success(response : ArrayList<PopularStockListData>) {
                popularStockList.clear()
                popularStockList = response

                for (stock in popularStockList) {
                    stock.warrantSearch = false
                    stock.location = stockType
                    searchRecyclerItems.add(stock)
                }
            }

            fun error() {
                if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) {
                    downloadGsWarrants()
                } else {
                    onDownloadPopularStockData()
                }
            }

            searchBarApiManager.getTopHotAllList({ success(it) }, { error() })
        } else {
            // onError is passed in the first slot, the same slot in which searchStock passes its
            // completion handler; the last slot is an empty lambda.
            searchBarApiManager.getPopularStockList(stockType, this.stockType, { onError() }, { onSuccess(it) }, {})
        }
    }

    // Attaches the matching warrants to each category and moves the equity entry to the end
    fun onDownloadPopularStockData() {
        // Holds the last EQTY entry seen, so that it can be moved after the loop ends.
        var eqtyInList: PopularStockListData? = null

        for (item in searchRecyclerItems) {
            if (item is PopularStockListData) {
                // Other PopularStockListData types are skipped unchanged; items that are not
                // PopularStockListData are ignored.
                when (item.stockType.toUpperCase()) {
                    "EQTY" -> {
                        eqtyInList = item
                    }
                    "CBBC" -> {
                        // If searchStockGsWarrant is null, the category keeps whatever warrants it
                        // already had.
                        searchStockGsWarrant?.filter { listOf("牛", "熊").contains(it.type) }?.toTypedArray()?.let {
                            item.searchStockGsWarrants = it.toList()
                        }
                    }
                    "WRNT" -> {
                        searchStockGsWarrant?.filter { listOf("購", "沽").contains(it.type) }?.toTypedArray()?.let {
                            item.searchStockGsWarrants = it.toList()
                        }
                    }
                    else -> continue
                }
            }
        }

        if (eqtyInList != null) {
            // The equity entry goes to the end only in SearchStockActivity and is dropped
            // elsewhere. For example, [EQTY, CBBC, WRNT] becomes [CBBC, WRNT, EQTY] there and
            // [CBBC, WRNT] in any other activity.
            searchRecyclerItems.remove(eqtyInList)
            if (searchBarActivity is SearchStockActivity)
                searchRecyclerItems.add(eqtyInList)
        }

        searchAdapter.items = searchRecyclerItems
        searchRecyclerView.adapter = searchAdapter
        searchAdapter.notifyDataSetChanged()
    }

    fun searchStock(searchkey: String) {
        // The result list is shown from the completion callback, after onSuccess or onError has
        // set searchResult.
        fun onComplete() { initSearchAdapter() }

        fun onSuccess(responseBody: String) {
            val newJson = XmlToJson.Builder(responseBody).build().toJson()

            val forceListManager = JsonForceListManager()
            // Forces /stockList/stock to be a JSON array, so a reply with a single stock still
            // parses into the list that SearchResult expects.
            forceListManager.forceList("/stockList/stock")
            if (newJson != null) {
                // A JSONException is only printed, and Gson then parses the JSON as it came out of
                // the converter.
                try{forceListManager.formatObject(newJson)}
                catch (e: JSONException){e.printStackTrace()}
            }

            val responseObject = newJson!!.toString()
            val response = Gson().fromJson(responseObject, SearchResult::class.java)

            searchResult = if(response.stockList.stock != null) ArrayList(response.stockList.stock) else null
        }

        fun onError(error: Throwable) {
            logger.error { error }
            searchResult = null
        }

        // Only an exact empty string is skipped; whitespace-only text still sends a request.
        if (searchkey == "") {
            return
        }

        searchBarApiManager.getSearchResult(selectClass, searchkey, { onComplete() }, { onSuccess(it) }, { onError(it) })
    }

    fun goToQuoteActivityIfStockExist(stockCode: String) {
        var isStockCodeExist = false

        // A daily name of "-" marks the code as unknown; the flag is read later, by the first
        // callback.
        fun onResponse(stockItem: GenstockHK) {
            isStockCodeExist = stockItem.daily.name != "-"
        }

        searchBarApiManager.getStockDaily(stockCode, App.instance.getStockLocation(stockCode), {
            if (isStockCodeExist) {
                // Clearing the text fires the text watcher before navigation starts.
                editSearch.text.clear()

                App.instance.goToQuoteActivity(searchBarActivity, stockCode)
            }
            else {
                showStockNotExistAlert()
            }
        } , { onResponse(it) }, { it.printStackTrace()
            showStockNotExistAlert()})
    }

    fun showStockNotExistAlert() {
        AlertsDialog.show(searchBarActivity, "", searchBarActivity.getString(R.string.search_stock_not_exist_alert_msg))
        // Setting the text to empty fires textChanged, which reloads the popular list when the
        // field is focused or the host is SearchStockActivity.
        editSearch.setText("")
    }

    fun initSearchBar() {

        fun onSearchTabTextViewClick(type: SearchType) {
            switchSearchType(type)

            when (type) {
                // Replaces the whole filter array: codes are capped at 6 characters and names at
                // 100.
                SearchType.Code -> editSearch.filters = arrayOf(InputFilter.LengthFilter(6))
                SearchType.Name -> editSearch.filters = arrayOf(InputFilter.LengthFilter(100))
            }
        }

        fun onCancelSearchBtnClick() {
            if (searchBarActivity is Activity) {
                App.instance.hideKeyboard(searchBarActivity)
            }
            // Focus is cleared before the text is emptied, so outside SearchStockActivity the
            // empty text triggers no reload. SearchStockActivity still reloads its popular list.
            editSearch.clearFocus()
            editSearch.setText("")
        }

        fun textChanged(s: CharSequence?) {
            // Edits made while the field is unfocused, outside SearchStockActivity, are ignored.
            // Every other change sends a request on each keystroke.
            if (searchBarActivity is SearchStockActivity || editSearch.isFocused) {
                if (s.toString().isEmpty()) {
                    downloadPopularStockData()
                } else {
                    searchStock(editSearch.text.toString())
                }
            } else {
                return
            }
        }

        fun onEditSearchFocusChanged(v: View, hasFocus: Boolean) {
            // May be absent from the layout, hence the null-safe accesses below.
            val cashIn = searchBarActivity.findViewById<ViewGroup>(R.id.cashIn)

            if (hasFocus) {
                cashIn?.visibility = View.VISIBLE
                cancelBtn.visibility = View.VISIBLE

                // SearchStockActivity loads its content at init and through the text watcher, so
                // only other hosts load on focus.
                if (searchBarActivity !is SearchStockActivity) {
                    if (editSearch.text.toString().isEmpty()) {
                        downloadPopularStockData()
                    } else {
                        searchStock(editSearch.text.toString())
                    }
                }
            } else {
                cashIn?.visibility = View.GONE
                cancelBtn.visibility = View.GONE
            }
        }


        fun onEditorAction() {
            // Text made only of digits is treated as a stock code, so "00700" opens the quote page
            // and "HSBC" runs a search.
            if (Regex("\\d+").matches(editSearch.text.toString())) {
                goToQuoteActivityIfStockExist(editSearch.text.toString())
            }
            else {
                searchStock(editSearch.text.toString())
            }
        }

        fun onItemClick(item: Any) {
            if (item is PopularStockListData.X) {
                editSearch.text.clear()

                App.instance.goToQuoteActivity(searchBarActivity, item.s)
            } else if (item is StockItem) {
                // Only results from a search are saved before opening the quote page; popular
                // entries navigate directly.
                App.instance.saveStockToDB(item)
                editSearch.text.clear()

                App.instance.goToQuoteActivity(searchBarActivity, item.code)
            }
        }

        // Starts in Code mode with numeric input; the length filter is set only by the tab clicks.
        switchSearchType(SearchType.Code)

        val searchCode = searchBarActivity.findViewById<TextView>(R.id.searchCode)
        val searchName = searchBarActivity.findViewById<TextView>(R.id.searchName)

        searchCode.setOnClickListener{onSearchTabTextViewClick(SearchType.Code)}
        searchName.setOnClickListener{onSearchTabTextViewClick(SearchType.Name)}
        cancelBtn.setOnClickListener{onCancelSearchBtnClick()}

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                textChanged(s)
            }
        })

        editSearch.setOnFocusChangeListener({
            view, hasFocus -> onEditSearchFocusChanged(view, hasFocus)
        })
        // Only IME_ACTION_DONE is handled. Returning false leaves the editor's default action
        // handling in place.
        editSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEditorAction()
            }
            false
        }

        searchRecyclerView.layoutManager = LinearLayoutManager(searchBarActivity)
        // The count passed to PopularStockViewProvider: 6 with cell adverts and 9 without in
        // SearchStockActivity, 3 in any other host.
        val viewProviderNumber =
                if (searchBarActivity is SearchStockActivity)
                    if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) {
                    6
                } else {
                    9
                }
                else {
                    3
                }

        searchAdapter.register(PopularStockListData::class.java, PopularStockViewProvider(viewProviderNumber, {onItemClick(it)}))
        searchAdapter.register(StockItem::class.java, SearchResultViewProvider({onItemClick(it)}))

        // Other hosts load their first content when the search field gains focus.
        if (searchBarActivity is SearchStockActivity)
            downloadPopularStockData()
    }

    fun updateSearchBarLanguage() {
        // The hint is replaced only while the field is empty.
        if (editSearch.text.isEmpty()) {
            editSearch.hint = App.instance.translate(editSearch.context.getString(R.string.warrant_search_hint))
        }

        // Rebinds the rows that are already shown.
        searchAdapter.notifyDataSetChanged()

        val searchCode = searchBarActivity.findViewById<TextView>(R.id.searchCode)
        val searchName = searchBarActivity.findViewById<TextView>(R.id.searchName)

        searchCode.text = App.instance.translate(searchCode.context.getString(R.string.search_code))
        searchName.text = App.instance.translate(searchName.context.getString(R.string.search_name))
    }

    enum class SearchType {
        Code,
        Name
    }

    fun switchSearchType(type: SearchType) {
        val searchCode = searchBarActivity.findViewById<TextView>(R.id.searchCode)
        val searchName = searchBarActivity.findViewById<TextView>(R.id.searchName)

        when (type) {
            SearchType.Code -> {
                searchCode.setBackgroundColor(ContextCompat.getColor(searchBarActivity, R.color.bg_m18))
                searchName.setBackgroundColor(ContextCompat.getColor(searchBarActivity, R.color.bg_white))

                searchCode.setTextColor(ContextCompat.getColor(searchBarActivity, R.color.search_stock_selected_textColor))
                searchName.setTextColor(ContextCompat.getColor(searchBarActivity, R.color.search_stock_not_selected_textColor))

                // Code mode switches to a numeric keyboard and Name mode to a text keyboard; the
                // selected tab gets the bg_m18 background and the selected text colour.
                editSearch.inputType = InputType.TYPE_CLASS_NUMBER
            }
            SearchType.Name -> {
                searchCode.setBackgroundColor(ContextCompat.getColor(searchBarActivity, R.color.bg_white))
                searchName.setBackgroundColor(ContextCompat.getColor(searchBarActivity, R.color.bg_m18))

                searchCode.setTextColor(ContextCompat.getColor(searchBarActivity, R.color.search_stock_not_selected_textColor))
                searchName.setTextColor(ContextCompat.getColor(searchBarActivity, R.color.search_stock_selected_textColor))

                editSearch.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
    }
}
