/*
 * Opens quote screens by stock code, the way search does, and checks that the figures served by
 * AppRunner.server appear. It also checks what goes with them: the viewed-stock record in the
 * ObjectBox store, a portfolio save on the server, the price and RSI data sets of the full chart,
 * the fragment and text of each quote tab, and the screens for an unknown code or a failed fetch.
 * Loading is asynchronous, so every check polls through Ui.waitForText or AppRunner.waitUntil.
 * Three tests use AppRunner.serving to change what one path returns around a block: to give a
 * stock two US codes, to give a sector no peers, and to return HTML in place of the server time.
 */
package com.zentetec.on

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.LineDataSet
import com.zentetec.on.activity.FullChartActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.activity.QuoteShortPutBulkTradActivity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.ChartSpinner
import com.zentetec.on.ui.TabBar
import com.zentetec.on.ui.fragment.QuoteAShareFragment
import com.zentetec.on.ui.fragment.QuoteNewsFragment
import com.zentetec.on.ui.fragment.QuoteRelWarrantMainFragment
import com.zentetec.on.ui.fragment.QuoteSectorMainFragment
import com.zentetec.on.ui.fragment.QuoteSectorSubFragment
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteClickActionData
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class QuoteTest : AppTest() {
    /**
     * Opens the home screen first, then the quote. stock_type is sent only when given; otherwise
     * the code alone decides the kind, as the warrant 12345 shows below.
     */
    private fun quote(code: String, type: QuoteActivity.QuoteStockType? = null): QuoteActivity {
        AppRunner.home()
        val intent = Intent(RuntimeEnvironment.getApplication(), QuoteActivity::class.java).putExtra("stockCode", code)
        type?.let { intent.putExtra("stock_type", it) }
        return AppRunner.start(intent) as QuoteActivity
    }

    @Test
    fun stockShowsServedFiguresIsRecordedAndOpensShortSellTable() {
        // the short-sell row belongs to the normal layout (the first install shows big font)
        SettingHolder(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).layoutDisplay = "normal"
        val quote = quote("00700")
        Ui.waitForText(quote, "騰訊控股")
        Ui.waitForText(quote, "282.400")
        // The viewed stock is kept as a StockRecordDB entity in the app's ObjectBox store.
        val records = App.instance.boxStore.boxFor(StockRecordDB::class.java).all
        assertTrue(records.any { it.stockCode == "00700" })

        val list = quote.findViewById<RecyclerView>(R.id.fragmentQuoteRecyclerView)
        // Finds the short-sell action among the adapter's items. If there is none, this is -1 and
        // the wait below fails.
        val shortPut = (list.adapter as MultiTypeAdapter).items.indexOfFirst { it is QuoteClickActionData && it.isShortPut }
        // RecyclerView only binds rows near the visible area, so the list scrolls to the row and
        // waits for its holder before clicking it.
        list.scrollToPosition(shortPut)
        AppRunner.waitUntil("short-sell row") { list.findViewHolderForAdapterPosition(shortPut) != null }
        list.findViewHolderForAdapterPosition(shortPut)!!.itemView.performClick()
        // followTo takes the activity the click started, here the short-sell and bulk trade table.
        val table = AppRunner.followTo(quote, QuoteShortPutBulkTradActivity::class.java)
        // 373 is a figure in the served short-sale data.
        AppRunner.waitUntil("the served short sale") { AppRunner.texts(table.window.decorView).any { it.contains("373") } }
    }

    @Test
    fun indexAndWarrantShowTheirServedFigures() {
        // An index needs its type given explicitly as QUOTE_INDEX.
        val index = quote("HSI", QuoteActivity.QuoteStockType.QUOTE_INDEX)
        Ui.waitForText(index, "恒生指數")
        Ui.waitForText(index, "16720.89")
        // Opened with no stock_type, which relies on the code alone to show a warrant.
        val warrant = AppRunner.start(Intent(index, QuoteActivity::class.java).putExtra("stockCode", "12345"))
        Ui.waitForText(warrant, "騰訊摩通購A")
        Ui.waitForText(warrant, "0.215")
    }

    @Test
    fun addButtonStoresTheStockInTheServersPortfolio() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Gives the user pid 100002, so the add button saves to that portfolio on the server.
        Portfolio(prefs).USER_PID = "100002"
        val quote = quote("00388")
        Ui.waitForText(quote, "257.800")
        quote.findViewById<View>(R.id.btn_quote_add).performClick()
        // Passes once the server's portfolio for 100002 contains the code.
        AppRunner.waitUntil("portfolio save") { "00388" in AppRunner.server.portfolio("100002") }
    }

    @Test
    fun fullChartDrawsServedPricesAndRsiForTwoTimeRanges() {
        AppRunner.home()
        // The full chart takes the same stockCode and stock_type extras as the quote.
        val chart = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), FullChartActivity::class.java)
            .putExtra("stockCode", "00700").putExtra("stock_type", QuoteActivity.QuoteStockType.QUOTE_HK_STOCK))
        // Polls until both charts show one range: the first price entry equals firstPrice, entry 7
        // equals the quoted 282.4, and some RSI entry equals anRsi. The float comparisons are
        // exact, so the expected values must equal the served numbers as parsed.
        fun drawn(firstPrice: Float, anRsi: Float) = AppRunner.waitUntil("chart $firstPrice / $anRsi") {
            val prices = chart.findViewById<CombinedChart>(R.id.lineChart).data?.lineData?.dataSets?.firstOrNull() as LineDataSet?
            val rsi = chart.findViewById<CombinedChart>(R.id.rsiChart).data?.lineData?.dataSets?.firstOrNull() as LineDataSet?
            prices?.getEntryForIndex(0)?.y == firstPrice && prices.getEntryForIndex(7).y == 282.4f &&
                rsi != null && (0 until rsi.getEntryCount()).any { rsi.getEntryForIndex(it).y == anRsi }
        }
        drawn(304.992f, 7.56f) // six months, as the chart opens for a quoted stock
        // Index 1 of the time spinner is the second range, which redraws both charts.
        chart.findViewById<ChartSpinner>(R.id.spinnerTime).setSelection(1)
        drawn(271.104f, 82.57f) // one month
    }

    @Test
    fun newsWarrantAndSectorTabsShowWhatTheyFetch() {
        val quote = quote("00700")
        // Waits for the quote's price so the tab bar belongs to a loaded quote.
        Ui.waitForText(quote, "282.400")
        // the fragment now shown holds [text], the tab's own fetched data
        fun shows(type: Class<*>, text: String) = AppRunner.waitUntil("\"$text\" in ${type.simpleName}") {
            // Lays the screen out on every poll, so a newly shown fragment's views can be found.
            Ui.layOut(quote)
            // The "== true" turns a missing fragment into false instead of null.
            quote.fragment?.let { type.isInstance(it) && it.view?.let { v -> Ui.findText(v, text) } != null } == true
        }
        // The quote's own tab bar. The sector fragment has a second one of its own.
        val tabs = quote.findViewById<TabBar>(R.id.tabBar)
        Ui.findText(tabs, "新聞")!!.performClick()
        shows(QuoteNewsFragment::class.java, "騰訊宣布回購股份")
        Ui.findText(tabs, "窩輪")!!.performClick()
        shows(QuoteRelWarrantMainFragment::class.java, "12345") // the served call warrant on 00700
        Ui.findText(tabs, "板塊")!!.performClick()
        shows(QuoteSectorMainFragment::class.java, "科技") // the sector's overview
        shows(QuoteSectorMainFragment::class.java, "00700") // its peers
        // Taps the sector fragment's inner tab bar, not the quote's, to switch to the sector's
        // news.
        Ui.findText(quote.fragment!!.requireView().findViewById<TabBar>(R.id.tabBar), "板塊新聞")!!.performClick()
        shows(QuoteSectorMainFragment::class.java, "騰訊宣布回購股份") // the sector's news
        // Shows that the sector news came from S02's article list rather than from the stock's
        // news.
        assertTrue(AppRunner.server.requests().any { it.contains("UTF8/sectors/S02/articleList_1.js") })
    }

    @Test
    fun aShareOpensItsOwnQuoteWithServedFigures() {
        val quote = quote("600000")
        Ui.waitForText(quote, "浦發銀行")
        // An A-share code such as 600000 is shown in QuoteAShareFragment.
        AppRunner.waitUntil("the A-share quote") { quote.fragment is QuoteAShareFragment && Ui.findText(Ui.layOut(quote), "7.060") != null }
        // one whose day chart isn't served draws the app's empty day: the trading day's axis, no prices
        val other = AppRunner.start(Intent(quote, QuoteActivity::class.java).putExtra("stockCode", "600016"))
        Ui.waitForText(other, "民生銀行")
        AppRunner.waitUntil("the empty day chart") {
            // The day chart is the first child of chart_container, and it may not exist yet while
            // the quote loads.
            val chart = Ui.layOut(other).findViewById<FrameLayout>(R.id.chart_container)?.getChildAt(0) as CombinedChart?
            val prices = chart?.data?.lineData?.dataSets?.firstOrNull() as LineDataSet?
            prices?.getEntryCount() == 1 && chart!!.xAxis.valueFormatter.getFormattedValue(150f, chart.xAxis) == "12:00"
        }
    }

    @Test
    fun aCodeTypedWithoutZerosOpensItsQuoteAndAnUnknownCodeIsNotFound() {
        val home = AppRunner.home()
        // The code "700" is typed without leading zeros and submitted with IME_ACTION_DONE.
        home.findViewById<StockSearchBar>(R.id.stock_search_bar).editSearch.run { setText("700"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        // The quote that opens is 00700, recognised by its price 282.400.
        val quote = AppRunner.followTo(home, QuoteActivity::class.java)
        Ui.waitForText(quote, "282.400")
        // An unknown code typed on the quote screen shows an alert whose message is "找不到此股票".
        quote.findViewById<EditText>(R.id.edt_quote_stock_code).run { setText("99999"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        AppRunner.waitUntil("找不到此股票") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == "找不到此股票" } == true }
    }

    @Test
    fun aStockWithTwoUsCodesShowsEachItsOwnQuote() {
        // The lambda receives the served detail JSON for 00700 and returns it with a US code array
        // and a uaCode added to "daily", plus a name, price, change and percentage for each in
        // "calculation".
        AppRunner.serving("securityQuote/genStockDetailHKJSON.php/stockcode=00700", { served ->
            val detail = com.google.gson.JsonParser.parseString(served).asJsonObject
            detail.getAsJsonObject("daily").run {
                add("usCode", com.google.gson.JsonArray().apply { add("TCEHY") })
                addProperty("uaCode", "TCTZF")
            }
            detail.getAsJsonObject("calculation").run {
                addProperty("usName", "TENCENT ADR"); addProperty("usPrice", "36.120"); addProperty("usChange", "0.150"); addProperty("usPercentage", "0.42")
                addProperty("uaName", "TENCENT OTC"); addProperty("uaPrice", "36.450"); addProperty("uaChange", "-0.050"); addProperty("uaPercentage", "-0.14")
            }
            detail.toString()
        }) {
            val quote = quote("00700")
            Ui.waitForText(quote, "282.400")
            // Both US prices appear, one for each code.
            Ui.showsAll(quote, "36.120", "36.450")
        }
    }

    @Test
    fun aSectorWithNoServedPeersStillShowsItsOverview() {
        // An empty JSON array for S02's up list leaves the sector with no peers.
        AppRunner.serving("marketSector/UTF8/S02/up.js", "[]") {
            val quote = quote("00700")
            Ui.waitForText(quote, "282.400")
            Ui.findText(quote.findViewById<TabBar>(R.id.tabBar), "板塊")!!.performClick()
            AppRunner.waitUntil("the sector's overview, loaded") {
                // isAdded is checked first, because childFragmentManager throws on a fragment that
                // is not attached. singleOrNull gives null until exactly one sub-fragment exists.
                val sub = (quote.fragment as? QuoteSectorMainFragment)?.takeIf { it.isAdded }?.childFragmentManager?.fragments?.filterIsInstance<QuoteSectorSubFragment>()?.singleOrNull()?.view
                // Passes only when the overview text shows and the refresh spinner has stopped, so
                // an empty peer list must still end the loading.
                sub != null && Ui.findText(Ui.layOut(sub), "科技") != null && !sub.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing
            }
        }
    }

    @Test
    fun newsTabStopsLoadingWhenTheServerTimeFails() {
        val quote = quote("00700")
        Ui.waitForText(quote, "282.400")
        // Returns HTML where the server time JSON is expected, so the news tab's time fetch fails.
        AppRunner.serving("js/serverTimeJson.js", "<html>unavailable</html>") {
            Ui.findText(quote.findViewById<TabBar>(R.id.tabBar), "新聞")!!.performClick()
            // Passes once the news fragment exists and its spinner has stopped.
            AppRunner.waitUntil("the news tab's spinner to stop") {
                val news = (quote.fragment as? QuoteNewsFragment)?.view
                news != null && !news.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing
            }
        }
    }
}
