/*
 * A search field that fills a separate StockSearchBarResultView with either popular stocks or
 * search results from the server. initWith must run after construction, because it sets the
 * lateinit activity and stockSearchBarResultView that almost every other method reads, and it
 * wires all listeners. An empty field loads popular data through downloadPopularStockData, and
 * then onDownloadPopularStockData, sometimes after downloadGsWarrants, attaches warrant lists and
 * publishes the list. Non-empty text goes through searchStock, which turns the XML reply into
 * searchResult for initSearchAdapter to show. Focus changes on the field show or hide the result
 * view.
 */
package com.zentetec.on.customComponent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.SearchStockActivity
import com.zentetec.on.adControllerWithKotlin.openX.ImpressionLog
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.data.config.AdvertConfigIns
import com.zentetec.on.data.config.BasicConfigIns
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.SearchStockGsWarrant
import com.zentetec.on.data.gson.xml.SearchResult
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.ui.adapter.multitype_provider.PopularStockViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.SearchResultViewProvider
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.utilities.JsonForceListManager
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import mu.KotlinLogging
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException

class StockSearchBar : FrameLayout {
    val logger = KotlinLogging.logger {}
    /**
     * Set only by initWith; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var stockSearchBarResultView: StockSearchBarResultView
    /**
     * Checks for SearchStockActivity change behaviour: the text watcher fires without focus, the
     * span count differs, popular data preloads and the EQTY row is kept.
     */
    lateinit var activity: Activity
    val searchAdapter = MultiTypeAdapter()
    val searchBarApiManager = MasterApiManager.Factory.create()
    /**
     * Shared by popular and search results: downloadPopularStockData swaps in a new instance,
     * while initSearchAdapter clears and refills the current one.
     */
    var searchRecyclerItems: Items = Items()
    /**
     * Null means no matches or a failed request; initSearchAdapter then shows an empty list.
     */
    var searchResult: ArrayList<StockItem>? = null
    /**
     * Assigned only on a successful warrant download, so a failed download leaves the previous
     * array in place.
     */
    var searchStockGsWarrant: Array<SearchStockGsWarrant>? = null

    var popularStockList: ArrayList<PopularStockListData> = ArrayList()
    /**
     * Empty until getSelectClass sees class 1 or 2; after that it stays "hotstock" even if the
     * class returns to 0.
     */
    var stockType = ""
    /**
     * Index into HK, SH and SZ as read by getSelectClass; any other value falls back to HK.
     */
    var selectedClass = 0
    var zoneId: String

    val editSearch: EditText
    val cancelBtn: ImageView
    val homeBtn: TextView

    companion object {
        const val TAG: String = "StockSearchBar"
    }

    @SuppressLint("SetTextI18n")
    constructor(context: Context) : super(context) {
        // The !! throws NullPointerException during construction if any link of the remote config
        // chain is null; the same holds in the other two constructors.
        zoneId = BasicConfigIns.config?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!

        // Inflating with this as root attaches the layout, so the findViewById calls below find
        // its children.
        inflate(context, R.layout.layout_search_bar, this)
        editSearch = findViewById(R.id.editSearch)
        cancelBtn = findViewById(R.id.cancelBtn)
        homeBtn = findViewById(R.id.btnHome)

        editSearch.hint =
            App.instance.translate(editSearch.context.getString(R.string.warrant_search_hint))
        homeBtn.text =
            App.instance.translate(homeBtn.context.getString(R.string.back_to_home))
        init(null)
    }

    @SuppressLint("SetTextI18n")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        zoneId = BasicConfigIns.config?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!

        inflate(context, R.layout.layout_search_bar, this)
        editSearch = findViewById(R.id.editSearch)
        cancelBtn = findViewById(R.id.cancelBtn)
        homeBtn = findViewById(R.id.btnHome)

        editSearch.hint =
            App.instance.translate(editSearch.context.getString(R.string.warrant_search_hint))
        homeBtn.text =
            App.instance.translate(homeBtn.context.getString(R.string.back_to_home))
        init(attrs)
    }

    @SuppressLint("SetTextI18n")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        zoneId = BasicConfigIns.config?.remoteSetting?.adConfig?.adZone?.searchStockBottomBanner!!

        inflate(context, R.layout.layout_search_bar, this)
        editSearch = findViewById(R.id.editSearch)
        cancelBtn = findViewById(R.id.cancelBtn)
        homeBtn = findViewById(R.id.btnHome)
        editSearch.hint =
            App.instance.translate(editSearch.context.getString(R.string.warrant_search_hint))
        homeBtn.text =
            App.instance.translate(homeBtn.context.getString(R.string.back_to_home))
        init(attrs)
    }

    /**
     * Code pairs a numeric keyboard with a 6-character limit, and Name pairs a text keyboard with
     * a 100-character limit.
     */
    enum class SearchType {
        Code,
        Name
    }

    private fun init(attrs: AttributeSet?) {
        if (isInEditMode) {
            return
        }
    }

    fun initWith(
        activity: Activity,
        resultView: StockSearchBarResultView,
        zoneId: String = ""
    ) {
        this.activity = activity
        this.stockSearchBarResultView = resultView

        // A blank argument, including the default "", keeps the zone read from config in the
        // constructor.
        if (!zoneId.isBlank()) {
            this.zoneId = zoneId
        }

        // switchSearchType looks its views up through activity, so the result view must already be
        // part of the activity's layout.
        this.switchSearchType(SearchType.Code)

        stockSearchBarResultView.searchCode.setOnClickListener {
            this.switchSearchType(SearchType.Code)
            // The length filter is set only in these tap handlers, not inside switchSearchType.
            editSearch.filters = arrayOf(InputFilter.LengthFilter(6))
        }

        stockSearchBarResultView.searchName.setOnClickListener {
            this.switchSearchType(SearchType.Name)
            editSearch.filters = arrayOf(InputFilter.LengthFilter(100))
        }

        cancelBtn.setOnClickListener {
            if (this.activity is Activity) {
                App.instance.hideKeyboard(this.activity)
            }
            // Focus is cleared before the text, so when the host isn't SearchStockActivity, the
            // empty text fires no popular download and the focus listener hides the results. In
            // SearchStockActivity the watcher still reloads popular data.
            editSearch.clearFocus()
            editSearch.setText("")
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Outside SearchStockActivity, programmatic text changes made while unfocused are
                // ignored. Each keystroke otherwise starts a new request.
                if (this@StockSearchBar.activity is SearchStockActivity || editSearch.isFocused) {
                    if (s.toString().isEmpty()) {
                        downloadPopularStockData()
                    } else {
                        searchStock(editSearch.text.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })

        editSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onFocusedEditSearch()
            } else {
                onNotFocusEditSearch()
            }
        }

        editSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // All-digit input such as "00700" is checked as a stock code and opens a quote
                // directly; anything else, such as "700a", runs a search. Returning false leaves
                // the action unconsumed, so default IME handling still runs.
                if ("\\d+".toRegex().matches(editSearch.text.toString())) {
                    goToQuoteActivityIfStockExist(editSearch.text.toString())
                } else {
                    searchStock(editSearch.text.toString())
                }
            }
            false
        }

        // Set layoutManager
        val layoutManager = LinearLayoutManager(this.activity)
        stockSearchBarResultView.recyclerView.layoutManager = layoutManager


        // SearchStockActivity gets 6 with cell adverts on, otherwise 9; every other host gets 3.
        val costumeSpanCount = when (this.activity) {
            is SearchStockActivity -> if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) 6 else 9
            else -> 3
        }

        searchAdapter.register(
            PopularStockListData::class.java, PopularStockViewProvider(costumeSpanCount) {
                // Clearing the text fires the text watcher, which can start a popular download
                // before the quote screen opens.
                editSearch.text.clear()
                App.instance.goToQuoteActivity(this.activity, it.s)
            }
        )

        searchAdapter.register(
            StockItem::class.java, SearchResultViewProvider {
                App.instance.saveStockToDB(it)

                // clear edit text
                editSearch.text.clear()
                // The tapped result is saved before the text is cleared and the quote screen opens
                // by its code.
                App.instance.goToQuoteActivity(this.activity, it.code)

            }
        )

        homeBtn.onClick {
            val maindintent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and finishes the
            // activities above it instead of stacking a new instance.
            maindintent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(maindintent)
        }

        // Other hosts load nothing until the field gains focus.
        if (this.activity is SearchStockActivity) {
            this.downloadPopularStockData()
        }
    }

    /**
     * Shows search results. It never attaches the adapter to the RecyclerView, so results appear
     * only after onDownloadPopularStockData has attached it once.
     */
    fun initSearchAdapter() {
        // The tag bar shows only when the field holds non-blank text.
        stockSearchBarResultView.resultTagBar.visibility =
            if (editSearch.text.toString()
                    .isNotBlank()
            ) View.VISIBLE else View.GONE

        searchRecyclerItems.clear()
        // The current list instance is refilled in place, and searchResult of null leaves it
        // empty.
        searchResult?.let { searchRecyclerItems.addAll(it) }


        searchAdapter.items = searchRecyclerItems
        searchAdapter.notifyDataSetChanged()
    }

    fun downloadPopularStockData() {
        // For example, selectedClass 1 gives "SH", which becomes "sh", and sets stockType to
        // "hotstock" as a side effect.
        val classType = getSelectClass().lowercase()

        stockSearchBarResultView.resultTagBar.visibility = View.GONE
        searchRecyclerItems = Items()
        // searchRecyclerItems is shared with search results and is replaced by a new list before
        // the new popular list is appended.
        searchBarApiManager.mCompositeDisposable.clear()
        // HK uses a call that delivers a whole list; SH and SZ deliver items one at a time, each
        // appended as it arrives.
        if (classType == "hk") {
            searchBarApiManager.getTopHotAllList(
                { updatedList ->
                    popularStockList.clear()
                    // The old list is emptied and then replaced by the delivered list. HK items
                    // keep the stockType they arrive with, which onDownloadPopularStockData
                    // matches against EQTY, CBBC and WRNT.
                    popularStockList = updatedList
                    for (i in popularStockList) {
                        i.warrantSearch = false
                        i.location = classType
                        searchRecyclerItems.add(i)
                    }
                },
                {
                    // With cell adverts enabled, publishing waits for the warrant download, which
                    // calls onDownloadPopularStockData itself on both success and failure.
                    if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) {
                        this.downloadGsWarrants()
                    } else {
                        this.onDownloadPopularStockData()
                    }

                })
        } else {
            // append popular stock data
            searchBarApiManager.getPopularStockList(
                classType,
                stockType,
                {
                    if (AdvertConfigIns.config?.searchStockAdvert?.showCellAdvert == true) {
                        this.downloadGsWarrants()
                    } else {
                        this.onDownloadPopularStockData()
                    }
                },
                { updatedList: PopularStockListData ->
                    updatedList.stockType = classType
                    // popularStockList holds only the latest item, while searchRecyclerItems
                    // accumulates every item delivered.
                    popularStockList.clear()
                    popularStockList.add(updatedList)
                    for (i in popularStockList) {
                        i.warrantSearch = false
                        i.location = classType
                        searchRecyclerItems.add(i)
                    }
                },
                {})
        }
    }

    /**
     * Fetches warrants for the popular list; both the completion and failure callbacks publish the
     * list, so it shows even without warrants.
     */
    fun downloadGsWarrants() {
        // send impressionTracking
        if (AdvertConfigIns.config?.searchStockAdvert?.impressionTracking != null) {
            ImpressionLog.log(AdvertConfigIns.config?.searchStockAdvert?.impressionTracking!!)
        }

        searchBarApiManager.getSearchStockGsWarrant(
            {
                this.onDownloadPopularStockData()
            },
            { gsWarrants: Array<SearchStockGsWarrant> ->
                searchStockGsWarrant = gsWarrants
            },
            {
                // gs download fail case
                this.onDownloadPopularStockData()
            }
        )
    }

    fun searchStock(searchkey: String) {
        // Empty input is ignored; the text watcher routes empty text to the popular download
        // anyway.
        if (searchkey == "")
            return

        // getSelectClass can also set stockType as a side effect.
        val location = getSelectClass()
        searchBarApiManager.getSearchResult(
            location,
            searchkey,
            {
                this.initSearchAdapter()
            },
            { value: String ->
                val xmlToJson = XmlToJson.Builder(value)
                val jObj = xmlToJson.build().toJson()

                val manager = JsonForceListManager()
                manager.forceList("/stockList/stock")

                if (jObj != null) {
                    try {
                        manager.formatObject(jObj)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

                val stringGson = jObj!!.toString()

                val searchResultData = Gson().fromJson(stringGson, SearchResult::class.java)
                // A reply with no stock entries gives null, which initSearchAdapter shows as an
                // empty list.
                searchResult =
                    if (searchResultData.stockList.stock != null) ArrayList(searchResultData.stockList.stock) else null
            },
            consumer@{ e: Throwable ->
                logger.error { e }
                // An error clears the old results, so stale matches aren't shown for the new key.
                searchResult = null
                this.initSearchAdapter()
            }
        )
    }

    /**
     * A local flag set by the data callback is read by the argument-less callback, which therefore
     * relies on the data arriving first. A daily name of "-" counts as not found, as does any
     * error.
     */
    fun goToQuoteActivityIfStockExist(stockCode: String) {
        var stockCodeExist = false

        searchBarApiManager.getStockDaily(
            stockCode,
            App.instance.getStockLocation(stockCode),
            {
                if (stockCodeExist) {
                    editSearch.text.clear()
                    App.instance.goToQuoteActivity(activity, stockCode)
                } else {
                    showStockNotExistAlert()
                }
            },
            { stock: GenstockHK ->
                stockCodeExist = stock.daily.name != "-"
            },
            { error: Throwable ->
                error.printStackTrace()
                showStockNotExistAlert()
            }
        )
    }

    fun showStockNotExistAlert() {
        AlertsDialog.show(
            activity,
            "",
            activity.getString(R.string.search_stock_not_exist_alert_msg)
        )
        // Clearing the text fires the text watcher, which can reload popular data.
        editSearch.setText("")
    }

    fun switchSearchType(type: SearchType) {
        // These views come from the activity, not from stockSearchBarResultView. A missing id
        // yields null and fails assignment to the non-null TextView type.
        val searchCodeView: TextView = activity.findViewById(R.id.searchCode)
        val searchNameView: TextView = activity.findViewById(R.id.searchName)
        when (type) {

            SearchType.Code -> {
                searchCodeView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.bg_m18
                    )
                )
                searchNameView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.bg_white
                    )
                )
                searchCodeView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.search_stock_selected_textColor
                    )
                )
                searchNameView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.search_stock_not_selected_textColor
                    )
                )
                // Changing inputType leaves any length filter already on the field untouched.
                editSearch.inputType = InputType.TYPE_CLASS_NUMBER
            }
            SearchType.Name -> {
                searchCodeView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.bg_white
                    )
                )
                searchNameView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.bg_m18
                    )
                )
                searchCodeView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.search_stock_not_selected_textColor
                    )
                )
                searchNameView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.search_stock_selected_textColor
                    )
                )
                editSearch.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
    }


    /**
     * Besides mapping selectedClass to a location, it sets stockType to "hotstock" for SH and SZ
     * and never resets it for HK.
     */
    fun getSelectClass(): String {
        val classType = arrayOf("HK", "SH", "SZ")
        var location = "HK"
        when (selectedClass) {
            0 -> {
                location = classType[0]
            }
            1 -> {
                stockType = "hotstock"
                location = classType[1]
            }
            2 -> {
                stockType = "hotstock"
                location = classType[2]
            }
        }

        return location
    }

    /**
     * Publishes the popular list. CBBC items get warrants typed "牛" or "熊", and WRNT items get "購"
     * or "沽". The EQTY item moves to the end in SearchStockActivity and is dropped elsewhere.
     */
    fun onDownloadPopularStockData() {
        var downloadEquities: PopularStockListData? = null

        // append warrants
        for (i in searchRecyclerItems) {
            if (i is PopularStockListData) {
                when (i.stockType.uppercase()) {
                    "EQTY" -> {
                        // If several items are EQTY, only the last one seen is moved or dropped.
                        downloadEquities = i
                    }
                    "CBBC" -> {
                        searchStockGsWarrant?.let { gsWarrants ->
                            val ipList = gsWarrants.filter {
                                listOf("牛", "熊").contains(it.type)
                            }
                            i.searchStockGsWarrants = ipList.toList()
                        }
                    }
                    "WRNT" -> {

                        searchStockGsWarrant?.let { gsWarrants ->
                            val ipList = gsWarrants.filter {
                                listOf("購", "沽").contains(it.type)
                            }
                            i.searchStockGsWarrants = ipList.toList()
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        if (downloadEquities != null) {
            // The removal happens after the loop, so the list isn't changed while being iterated.
            searchRecyclerItems.remove(downloadEquities)
            if (this.activity is SearchStockActivity) {
                searchRecyclerItems.add(downloadEquities)
            }
        }

        searchAdapter.setItems(searchRecyclerItems)
        // This is the only place the adapter is attached to the RecyclerView, which
        // initSearchAdapter also relies on.
        stockSearchBarResultView.recyclerView.adapter = searchAdapter
        searchAdapter.notifyDataSetChanged()

    }

    fun updateLanguage() {
        editSearch.hint =
            App.instance.translate(editSearch.context.getString(R.string.warrant_search_hint))
        homeBtn.text =
            App.instance.translate(homeBtn.context.getString(R.string.back_to_home))

        // Rebinding refreshes the rows already shown along with the relabelled controls.
        searchAdapter.notifyDataSetChanged()

        stockSearchBarResultView.searchCode.text =
            App.instance.translate(stockSearchBarResultView.searchCode.context.getString(R.string.search_code))
        stockSearchBarResultView.searchName.text =
            App.instance.translate(stockSearchBarResultView.searchName.context.getString(R.string.search_name))
    }

    fun onFocusedEditSearch() {
        cancelBtn.visibility = View.VISIBLE
        stockSearchBarResultView.visibility = View.VISIBLE
        stockSearchBarResultView.searchTypeContainer.visibility = View.VISIBLE
        stockSearchBarResultView.recyclerView.visibility = View.VISIBLE

        // The bottom banner reloads with zoneId on every focus gain.
        stockSearchBarResultView.loadBottomBanner(
            this.activity,
            zoneId
        )

        // Refocusing with text still in the field repeats that search instead of showing popular
        // stocks.
        if (editSearch.text.toString().isEmpty()) {
            downloadPopularStockData()
        } else {
            searchStock(editSearch.text.toString())
        }
    }

    fun onNotFocusEditSearch() {
        // The cancel button is hidden only here, so onHideKeyboard hides it only when clearing
        // focus triggers this listener.
        cancelBtn.visibility = View.GONE
        stockSearchBarResultView.searchTypeContainer.visibility = View.GONE
        stockSearchBarResultView.recyclerView.visibility = View.GONE
        stockSearchBarResultView.visibility = View.GONE
    }

    fun onHideKeyboard() {
        // clearFocus triggers onNotFocusEditSearch only if the field had focus, so the panels are
        // also hidden explicitly below.
        editSearch.clearFocus()
        stockSearchBarResultView.searchTypeContainer.visibility = View.GONE
        stockSearchBarResultView.recyclerView.visibility = View.GONE
        stockSearchBarResultView.visibility = View.GONE
    }
}
