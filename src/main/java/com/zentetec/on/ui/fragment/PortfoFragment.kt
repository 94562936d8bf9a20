/*
 * Shows the user's stock portfolio as a list with totals, and lets the user add, expand and delete
 * holdings. The holdings live in a cookie string kept in shared preferences. getIndicatorList
 * fetches indicator data, then getLocalCookie hands the stored cookie to encodeCookie, which
 * parses the portfolio id and holdings into stockList and requests quotes for them. The quote
 * callbacks fill each PortfoStock with prices and per-stock cost and earnings, sum totalCost and
 * totalHeldValue, then push stockList into the adapter and draw the totals. Adding and deleting go
 * through the API manager with the parsed pid, and a confirmed delete rewrites the stored cookie
 * through removeStock before the list is reloaded.
 */
package com.zentetec.on.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.core.FormatFactory
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.PortfoStock
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.LoadingLayer
import com.zentetec.on.ui.adapter.multitype_provider.PortfoBigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.PortfoViewProvider
import com.zentetec.on.ui.dialog.AlertsDialog

import java.util.ArrayList
import java.util.StringTokenizer

import me.drakeet.multitype.MultiTypeAdapter

class PortfoFragment : BaseListFragment() {

    /**
     * Created once per fragment instance and disposed in onDestroy; every network call in this
     * fragment goes through it.
     */
    val apiManager = MasterApiManager.create()
    /**
     * Parsed holdings in cookie order. encodeCookie clears and refills it, the quote callback
     * writes prices into it by index, and this same list object is handed to the adapter.
     */
    private val stockList: ArrayList<PortfoStock> = ArrayList()
    /**
     * Set only by the second callback of getIndicatorList and passed to indicationMapping; it
     * stays null until that callback has run.
     */
    private var indicatorList: IndicatorDataList? = null
    /**
     * Portfolio id taken from the stored cookie by encodeCookie and sent with every save and
     * delete request; empty until a cookie with an id before its colon has been parsed.
     */
    var pid = ""
    /**
     * Running sums over the quoted stocks, reset and rebuilt by the quote request's second
     * callback and read by its first callback to draw the totals.
     */
    private var totalCost = 0.00
    private var totalHeldValue = 0.00
    /**
     * Starts as a no-op and is replaced in onViewCreated; setAdapter passes the current value into
     * the row providers, so it must be assigned before setAdapter runs.
     */
    private var deleteOnClick: (Int, String, String) -> Unit = { _: Int, _: String, _: String -> Unit }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_portfo, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.apiManager.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A temporary adapter; setAdapter at the end of this method replaces it with the
        // registered one.
        this.adapter = MultiTypeAdapter()

        // set display topic first

        val tag = SiteMapIns.findTagByID(103)
        // Tag 103 is the same id logged in onResume; when it is not found, landingData keeps the
        // value it already had.
        tag?.let {
            landingData = it
        }
        loadTranspage()

        // swipe
        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.isRefreshing = true
        // The spinner is switched on because onStart begins a load; the quote callback in
        // encodeCookie switches it off again.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.isEnabled = true
        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.setOnRefreshListener(this)

        view.findViewById<EditText>(R.id.editSearch)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field shows the hint and hides the cancel button; any text reverses
                // both.
                if (s.toString() == "") {
                    view.findViewById<CusTranslateTextView>(R.id.txtHintSearch)!!.visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.btnCancel)!!.visibility = View.INVISIBLE
                } else {
                    view.findViewById<CusTranslateTextView>(R.id.txtHintSearch)!!.visibility = View.INVISIBLE
                    view.findViewById<ImageView>(R.id.btnCancel)!!.visibility = View.VISIBLE
                }
            }
        })

        // The Done key reuses the add button's click handler; returning false leaves the event
        // unconsumed, so the keyboard's default handling still runs.
        view.findViewById<EditText>(R.id.editSearch)!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.findViewById<ImageView>(R.id.btnAdd)!!.callOnClick()
            }
            return@OnEditorActionListener false
        })

        view.findViewById<ImageView>(R.id.btnAdd)!!.setOnClickListener {
            // Adding a stock leaves edit mode and resets the edit button label.
            PortfoViewProvider.Companion.isEditMode = false
            view.findViewById<CusTranslateTextView>(R.id.btnEdit)!!.text = getString(R.string.record_header_btn_edit)

            this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.display()
            val code = view.findViewById<EditText>(R.id.editSearch)!!.text.toString()
            // An empty code never reaches the server: the loading layer is taken down and a prompt
            // is shown instead.
            if (code == "") {
                this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                AlertsDialog.show(
                        this.context!!,
                        null,
                        this.getString(R.string.alerts_save_portfo_no_input)
                )
            } else {
                // The first callback clears the search field and hides the keyboard, the second
                // receives the server's reply text, and the third receives a failure; each of them
                // dismisses the loading layer.
                this.apiManager.saveStockPortfolio(this.pid, code, {
                    this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                    view.findViewById<EditText>(R.id.editSearch)!!.setText("")

                    (this.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.findViewById<EditText>(R.id.editSearch)!!.windowToken, 0)

                }, {
                    this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                    // Line breaks are stripped before comparing, so a reply ending in a newline
                    // still matches the resource code, with case ignored.
                    var strCompare = it.replace("[\\r\\n]+".toRegex(), "")
                    when {
                        strCompare.equals(this.getString(R.string.portfo_error_code_success), ignoreCase = true) -> {
                            AlertsDialog.show(
                                    this.context!!,
                                    null,
                                    this.getString(R.string.alerts_save_portfo_success),
                                    {
                                        // On success the list is reloaded from the stored cookie,
                                        // which re-parses the holdings and fetches fresh quotes;
                                        // the quote callback stops the spinner.
                                        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.isRefreshing = true

                                        this.getLocalCookie()

                                    }
                            )
                        }
                        strCompare.equals(this.getString(R.string.portfo_error_code_max), ignoreCase = true) -> {
                            AlertsDialog.show(
                                    this.context!!,
                                    null,
                                    this.getString(R.string.alerts_save_portfo_list_limit)
                            )
                        }
                        strCompare.equals(this.getString(R.string.portfo_error_code_not_exist), ignoreCase = true) -> {
                            AlertsDialog.show(
                                    this.context!!,
                                    null,
                                    this.getString(R.string.alerts_save_portfo_stock_code_incorrect)
                            )
                        }
                        else -> {
                            // A reply matching none of the known codes is shown to the user
                            // exactly as it arrived, line breaks included.
                            AlertsDialog.show(
                                    this.context!!,
                                    null,
                                    it
                            )
                        }
                    }
                }, {
                    this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                    AlertsDialog.show(
                            this.context!!,
                            null,
                            it.toString()
                    )
                })
            }
        }
        view.findViewById<ImageView>(R.id.btnFb)!!.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example")))
        }
        view.findViewById<CusTranslateTextView>(R.id.btnEdit)!!.setOnClickListener {
            // Toggles the edit flag shared with the row providers and swaps the button label;
            // notifyDataSetChanged makes every visible row rebind under the new mode.
            if (PortfoViewProvider.Companion.isEditMode) {
                PortfoViewProvider.Companion.isEditMode = false
                view.findViewById<CusTranslateTextView>(R.id.btnEdit)!!.text = getString(R.string.record_header_btn_edit)
            } else {
                PortfoViewProvider.Companion.isEditMode = true
                view.findViewById<CusTranslateTextView>(R.id.btnEdit)!!.text = getString(R.string.record_header_btn_confirm)
            }
            this.adapter?.notifyDataSetChanged()
        }
        view.findViewById<ImageView>(R.id.btnCancel)!!.setOnClickListener {
            // Clearing the text makes the watcher above show the hint and hide this button; the
            // keyboard is then hidden.
            view.findViewById<EditText>(R.id.editSearch)!!.setText("")
            (this.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.findViewById<EditText>(R.id.editSearch)!!.windowToken, 0)

        }
        // Called by the row providers with the row's position, code and name. The loading layer
        // goes up before the confirmation dialog, and the dialog's second callback takes it down
        // if the user does not confirm.
        this.deleteOnClick = { position: Int, code: String, name: String ->
            this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.display()
            AlertsDialog.show(
                    this.context!!,
                    null,
                    this.getString(R.string.alerts_del_portfo_message, code, name),
                    {
                        // Uses the same callback order as the save request; only a reply matching
                        // the success code goes on to change the list, while other replies just
                        // close the loading layer.
                        this.apiManager.deleteStockPortfolio(this.pid, code, {
                            this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                        }, {
                            this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                            val strCompare = it.replace("[\\r\\n]+".toRegex(), "")
                            when {
                                strCompare.equals(this.getString(R.string.portfo_error_code_success), ignoreCase = true) -> {
                                    AlertsDialog.show(
                                            this.context!!,
                                            null,
                                            this.getString(R.string.alerts_del_portfo_success, code),
                                            {
                                                // delete portfolio cookie
                                                if (this.removeStock(position)) {
                                                    // removeStock rewrote the cookie, so the list is
                                                    // rebuilt from it through a full indicator and quote
                                                    // reload.
                                                    view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.isRefreshing = true
                                                    this.getIndicatorList()
                                                } else {
                                                    // When the cookie could not be rewritten, only the
                                                    // adapter row is removed and announced; the stored
                                                    // cookie is left unchanged.
                                                    adapter?.items?.removeAt(position)
                                                    adapter?.notifyItemRemoved(position)
                                                    adapter?.notifyDataSetChanged()
                                                }

                                            }
                                    )
                                }
                            }
                        }, {
                            this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()
                            AlertsDialog.show(
                                    this.context!!,
                                    null,
                                    it.toString()
                            )
                        })
                    },
                    {
                        this.activity!!.findViewById<LoadingLayer>(R.id.loadingLayer)!!.dismiss()

                    }
            )
        }

        // Each new view starts outside edit mode, because the flag lives in a companion object and
        // outlives any earlier view.
        PortfoViewProvider.Companion.isEditMode = false

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The saved layout setting picks which totals block is visible; the same setting picks the
        // row provider in setAdapter.
        if (SettingHolder(sharedPreferences).layoutDisplay == "big_font") {
            view.findViewById<ConstraintLayout>(R.id.total_held_earn_layout)!!.visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.total_held_earn_layout_large)!!.visibility = View.VISIBLE
        } else {
            view.findViewById<ConstraintLayout>(R.id.total_held_earn_layout)!!.visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.total_held_earn_layout_large)!!.visibility = View.GONE
        }

        // Runs last so the providers capture the deleteOnClick assigned above, not the no-op
        // default.
        this.setAdapter()
    }

    override fun onStart() {
        super.onStart()
        // Each start reloads in sequence: indicators first, then the cookie, then quotes.
        this.getIndicatorList()

    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row so that its text is drawn again on resume.
        this.updateLanguage()
        // Log Screen View
        AnalyticsHelper.logAction(this.context!!, 103, "open_main")
    }

    /**
     * Empties the list, leaves edit mode and builds a fresh adapter before reloading, so rows from
     * the previous load are not shown during the reload.
     */
    override fun onRefresh() {
        super.onRefresh()
        this.adapter?.items?.clear()
        this.adapter?.notifyDataSetChanged()
        this.requireView().findViewById<CusTranslateTextView>(R.id.btnEdit)!!.text = getString(R.string.record_header_btn_edit)
        PortfoViewProvider.Companion.isEditMode = false

        this.stockList.clear()
        this.setAdapter()
        this.getIndicatorList()

    }

    private fun updateLanguage() {
        this.adapter?.notifyDataSetChanged()
    }

    fun getIndicatorList() {
        // Both the first and the third callback go on to getLocalCookie, so the portfolio loads
        // whether or not indicators arrive. Banners load only on the first run of the first
        // callback, guarded by adsIsLoaded.
        this.apiManager.getIndicatorList(
                {
                    this.getLocalCookie()
                    if (!this.adsIsLoaded) {
                        this.adsIsLoaded = true
                        loadTopBanner()
                        loadBottomBanner()
                    }
                }, {
            this.indicatorList = it
        }, {
            this.getLocalCookie()
        }
        )
    }

    private fun setAdapter() {
        this.adapter = MultiTypeAdapter()
        // Both providers are registered for PortfoStock. The linker returns the provider's index
        // in registration order: 0 for PortfoViewProvider and 1 for PortfoBigFontViewProvider.
        this.adapter!!.register(PortfoStock::class.java).to(
                PortfoViewProvider(
                        {
                            this.onPorfoViewItemExpand(it)
                        }, deleteOnClick

                ),
                PortfoBigFontViewProvider(
                        {
                            this.onPorfoViewItemExpand(it)
                        }, deleteOnClick
                )).withLinker { position, portfoStock ->
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The setting is read each time the linker runs, so a changed layout applies once rows
            // rebind.
            if (SettingHolder(sharedPreferences).layoutDisplay == "big_font") {
                1
            } else {
                0
            }
        }

        // The RecyclerView gets a fresh vertical LinearLayoutManager along with each new adapter.
        if (this.requireView().findViewById<RecyclerView>(R.id.fragmentPortfoRecyclerView) != null) {
            this.requireView().findViewById<RecyclerView>(R.id.fragmentPortfoRecyclerView)!!.layoutManager = LinearLayoutManager(this.context)
            this.requireView().findViewById<RecyclerView>(R.id.fragmentPortfoRecyclerView)!!.adapter = this.adapter
        }
    }

    /**
     * Works as an accordion: the tapped row flips and every other row closes. With row 0 open,
     * tapping row 2 closes 0 and opens 2; tapping row 2 again leaves all rows closed.
     */
    private fun onPorfoViewItemExpand(position: Int) {
        for (index in 0 until this.stockList.size) {
            if (index == position) {
                this.stockList[index].isExpand = !this.stockList[index].isExpand
            } else {
                this.stockList[index].isExpand = false
            }
        }
        // The adapter is given the same list object that encodeCookie fills.
        this.adapter?.items = this.stockList
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * The cookie is read from storage here rather than fetched from the server; parsing and the
     * quote request happen in encodeCookie.
     */
    fun getLocalCookie() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
        val portfolio = Portfolio(sharedPreferences)

        val str = portfolio.IVT_PF_COOKIE
        this.encodeCookie(str)
    }

    fun getServerCookie() {
        // The second callback reloads the list once a cookie is received, a failure shows an
        // alert, and the first callback does nothing.
        this.apiManager.getCookie({

        }, {
            this.getIndicatorList()
        }, {
            AlertsDialog.show(
                    this.context!!,
                    null,
                    this.getString(R.string.alerts_login_get_cookies_fail)
            )
        })
    }

    /**
     * Reads the fourth '~' segment as 'pid:entry|entry|…', where each entry is
     * 'code,heldAmount,averageInPrice'. For example, the segment 'P1:00005,1000,50.5|9,200' gives
     * pid 'P1' and one stock, because the second entry has only two fields.
     */
    fun encodeCookie(strCookie: String) {
        var header = ""

        this.stockList.clear()

        // With fewer than four '~' segments, header stays empty, so stockList stays empty and pid
        // keeps its previous value.
        val size = strCookie.split(("~")).size
        if (size >= 4) {
            header = strCookie.split("~")[3]

            val idx = header.indexOf(":")
            // If there is no colon, or the colon is at index 0, the whole segment is treated as
            // the holdings list and pid is left unchanged.
            if (idx > 0) {
                this.pid = header.substring(0, (idx - 0))
                header = header.substring((idx + 1))
            }
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
        val portfolio = Portfolio(sharedPreferences)
        // pid is written back on every parse, even when it did not change.
        portfolio.USER_PID = pid

        val strCodeList = StringBuilder()


        val tokens = StringTokenizer(header, "|");

        // StringTokenizer skips empty tokens, so '||' or a trailing '|' adds no entry. Entries
        // with fewer than three comma fields are skipped, and any fields after the third are
        // ignored.
        while (tokens.countTokens() > 0) {
            val str = tokens.nextToken();
            val tokensSub = StringTokenizer(str, ",");
            if (tokensSub.countTokens() >= 3) {
                val code = App.instance.fullStockCode((tokensSub.nextToken().toString().trim()))
                val strHeldAmount = tokensSub.nextToken().toString()
                val strAverageInPrice = tokensSub.nextToken().toString()

                // Every code is followed by a comma, so the list sent for quotes ends with one,
                // e.g. 'X,Y,'.
                strCodeList.append(code + ",")
                this.stockList.add(PortfoStock(code, strHeldAmount, strAverageInPrice))

            }
        }

        App.instance.indicationMapping(this.stockList, this.indicatorList)

        // The second callback receives the quotes and fills stockList and the totals. The first
        // then shows them and stops the spinner, relying on those totals already being summed. The
        // third only logs the error.
        this.apiManager.getStockQuoteJSON("HKWithDelay", strCodeList.toString(), {
            // The response can arrive after the fragment's view is gone; in that case this check
            // skips every UI update.
            if (this.view == null) return@getStockQuoteJSON
            this.adapter?.items = this.stockList
            this.adapter?.notifyDataSetChanged()

            this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)!!.isRefreshing = false

            // Totals use the same steps as each row: earn from total cost and total held value,
            // then the percentage from that earn and the total cost.
            val totalEarn = FormatFactory.getEarn(totalCost, totalHeldValue)
            val earnPct = FormatFactory.getEarnPct(totalEarn, totalCost)
            val totalEarnStr = FormatFactory.formatPortfoPriceValue(totalEarn, 3) + " (" + FormatFactory.formatPercentageValue(earnPct.toString(), 2) + ")"
            val colorId = FormatFactory.getPriceTextColor(totalEarn.toString())

            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalHeldValue)!!.text = FormatFactory.formatPortfoPriceValue(this.totalHeldValue, 3)
            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn)!!.text = totalEarnStr
            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn)!!.setTextColor(ContextCompat.getColor(requireContext(), colorId))

            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalHeldValue_large)!!.text = FormatFactory.formatPortfoPriceValue(this.totalHeldValue, 3)
            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn_large)!!.text = totalEarnStr
            this.requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn_large)!!.setTextColor(ContextCompat.getColor(requireContext(), colorId))

            // The room for a large total is the screen width minus the label's text width minus a
            // 30 dp margin.
            val maxWidth = App.instance.getScreenWidth() - App.instance.measureTextWidth(requireView().findViewById(R.id.labelTotalEarn_large)!!,
                    requireView().findViewById<CusTranslateTextView>(R.id.labelTotalEarn_large)!!.text.toString()) - App.instance.dpToPx(30f)

            // shrink the large totals until they fit beside the label, at most 20 steps
            var i = 0
            // Each pass sets the size to the dimension minus i px and then increments i, so the
            // first pass restores the full size. For a 60 px dimension the sizes tried are 60, 59,
            // … down to 41, stopping early once the text fits.
            do {
                requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn_large).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        requireView().resources.getDimension(R.dimen.portfo_total_value_text_size_large) - i++
                )
            } while (App.instance.measureTextWidth(requireView().findViewById(R.id.txtTotalEarn_large)!!,
                            requireView().findViewById<CusTranslateTextView>(R.id.txtTotalEarn_large)!!.text.toString()) > maxWidth && i < 20)

            // The held value is fitted separately, so the two large totals can end up at different
            // sizes.
            i = 0
            do {
                requireView().findViewById<CusTranslateTextView>(R.id.txtTotalHeldValue_large).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        requireView().resources.getDimension(R.dimen.portfo_total_value_text_size_large) - i++
                )
            } while (App.instance.measureTextWidth(requireView().findViewById(R.id.txtTotalHeldValue_large)!!,
                            requireView().findViewById<CusTranslateTextView>(R.id.txtTotalHeldValue_large)!!.text.toString()) > maxWidth && i < 20)

        }, {
            // Quotes are matched to stockList by index, so the rows rely on the quotes arriving in
            // the order the codes were sent. Any exception stops the loop and leaves later rows
            // and the totals partly filled.
            try {
                // Totals restart at zero for each response, so repeated reloads do not accumulate.
                this.totalCost = 0.00
                this.totalHeldValue = 0.00

                for (index in 0 until it.stocks.size) {
                    this.stockList[index].name = it.stocks[index].chi
                    this.stockList[index].nameCn = it.stocks[index].chi
                    this.stockList[index].price = it.stocks[index].price
                    this.stockList[index].priceChange = it.stocks[index].chg
                    this.stockList[index].pctPriceChange = it.stocks[index].pct_chg
                    this.stockList[index].high = it.stocks[index].dyh
                    this.stockList[index].low = it.stocks[index].dyl
                    this.stockList[index].volume = it.stocks[index].vol
                    this.stockList[index].turnover = it.stocks[index].tvr
                    this.stockList[index].date = it.stocks[index].date
                    this.stockList[index].sspnFlag = it.stocks[index].sspnFlag

                    // Cost uses the average in-price and held value uses the quoted price, both
                    // passed through getCost with the held amount; earn and its percentage are
                    // then derived from those two values.
                    val cost = FormatFactory.getCost(this.stockList[index].heldAmount, this.stockList[index].averageInPrice)
                    this.stockList[index].cost = cost

                    val heldValue = FormatFactory.getCost(this.stockList[index].heldAmount, it.stocks[index].price)
                    this.stockList[index].heldValue = heldValue

                    val earn = FormatFactory.getEarn(cost, heldValue)
                    this.stockList[index].earn = earn
                    this.stockList[index].earnPct = FormatFactory.getEarnPct(earn, cost)

                    this.totalCost += cost
                    this.totalHeldValue += heldValue

                }

                // Last update
                if (this.stockList.size > 0) {
                    // The update time is built from the quote list and shown only when there is at
                    // least one stock.
                    this.requireView().findViewById<CusTranslateTextView>(R.id.txtLastUpdate)!!.text = RecordFragment.getLastUpdateTimeString(it.stocks)
                    this.requireView().findViewById<CusTranslateTextView>(R.id.txtLastUpdate)!!.visibility = View.VISIBLE
                } else {
                    this.requireView().findViewById<CusTranslateTextView>(R.id.txtLastUpdate)!!.visibility = View.GONE
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Rewrites the stored cookie without the stock at position. It returns true once the cookie is
     * rewritten, and false when the cookie has fewer than four '~' segments, has no colon past
     * index 0, or anything throws, such as a position outside stockList.
     */
    fun removeStock(position: Int): Boolean {
        try {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
            val portfolio = Portfolio(sharedPreferences)
            val strCookie = portfolio.IVT_PF_COOKIE

            if (strCookie.split(("~")).size >= 4) {
                // Unlike encodeCookie, this splits at the first colon anywhere in the cookie and
                // keeps everything before it, '~' segments included, verbatim as the prefix.
                val idx = strCookie.indexOf(":")
                if (idx > 0) {
                    val tempCookie = strCookie.substring((idx + 1))
                    val tokens = StringTokenizer(tempCookie, "|");
                    val strCodeList = StringBuilder()
                    strCodeList.append(strCookie.substring(0, idx) +":")

                    // Every entry whose full code matches the removed stock is dropped, duplicates
                    // included, and entries with fewer than three fields are dropped as well. Each
                    // kept entry is followed by '|'. For example, removing A turns
                    // 'x~y~z~p:A,1,2|B,3,4' into 'x~y~z~p:B,3,4|'; encodeCookie's tokenizer
                    // ignores the trailing '|'.
                    while (tokens.countTokens() > 0) {
                        val str = tokens.nextToken()
                        val tokensSub:StringTokenizer = StringTokenizer(str, ",");
                        if (tokensSub.countTokens() >= 3) {
                            var code = App.instance.fullStockCode(tokensSub.nextToken().trim())

                            if (code != this.stockList.get(position).code) {
                                strCodeList.append(str+"|")
                            }
                        }
                    }

                    portfolio.IVT_PF_COOKIE = strCodeList.toString()

                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }
}
