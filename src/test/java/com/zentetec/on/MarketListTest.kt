/*
 * Opens market sections directly, each as a Layer2Activity given the menu entry that SiteMapIns
 * finds for an id. Every test first runs AppRunner.home so that the launch flow has run. It then
 * waits for served rows, orders and clicks rows, searches, and triggers a refresh, all against the
 * stub server's data. Several tests use AppRunner.serving to reach edge cases: an indicator reply
 * that is not JSON, a list of 40 rows, a trend list with no down entries and a change shown as a
 * dash.
 */
package com.zentetec.on

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.PeerActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.fragment.ETFFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MarketListTest : AppTest() {
    private fun section(menuID: Int): Activity {
        // The extra's key is read from the landing_data string resource, and its value is the tag
        // that SiteMapIns.findTagByID returns for menuID.
        val app = RuntimeEnvironment.getApplication()
        return AppRunner.start(Intent(app, Layer2Activity::class.java)
            .putExtra(app.getString(R.string.landing_data), SiteMapIns.findTagByID(menuID)))
    }

    /**
     * Collects the visible texts of the whole window in view-tree order. Hidden views and blank
     * texts are left out by AppRunner.texts.
     */
    private fun texts(activity: Activity) = AppRunner.texts(activity.window.decorView)

    @Test
    fun eachSectionShowsItsServedRows() {
        AppRunner.home()
        mapOf(
            404 to "匯豐控股 (13.29億元)", // OverAll: sectors with their most active stock
            405 to "匯豐法興牛B", // HighLow: ten-day highs
            406 to "香港交易所", // Constituent
            407 to "騰訊控股", // ETF
            408 to "00388", // Top20
            409 to "長和", // PopularityStock
            410 to "國企指數", // StockIndex
            411 to "道瓊斯指數", // WorldIndex
            412 to "美元/港元", // ForexGold
            413 to "00939 建設銀", // AHShare
            414 to "52000000000", // DQB
            415 to "00001 長和", // DividendMemo
            416 to "00700 騰訊控股", // DividendNotice
            417 to "例子科技", // Reminder (IPO timetable)
            419 to "62.08", // UsDepositaryReceipt: the ADR price
            302 to "香港交易所", // Radar: golden crosses
            301 to "香港交易所", // Prediction18: up trend
            504 to "騰訊摩通購A", // Top20 warrants
            506 to "匯豐法興牛B", // Top20 CBBCs
        ).forEach { (menuID, served) ->
            val screen = section(menuID)
            Ui.waitForText(screen, served)
            // the served update time, in the form each of these screens reads
            if (menuID in listOf(411, 413, 415, 417)) Ui.waitForText(screen, "更新時間：2024/03/15 16:08")
        }
    }

    @Test
    fun prediction18ListsTheUpTrendWhenNoStockTrendsDown() = AppRunner.serving("js/daily/technicalAnalysis/updown/prediction.js",
        """{"lastUpDownUpdateDate":"20240315","upTrend":[{"code":"00388","type":"2","name":"香港交易所"}],"downTrend":[]}""") {
        AppRunner.home()
        Ui.waitForText(section(301), "香港交易所")
    }

    @Test
    fun orderingMenuReordersTheRows() {
        AppRunner.home()
        val etf = section(407)
        Ui.waitForText(etf, "騰訊控股")
        // Relies on the two codes appearing in the view tree in the same order as the rows on
        // screen.
        fun order() = texts(etf).filter { it == "00005" || it == "00700" }
        assertTrue(order() == listOf("00005", "00700")) // by change %, falling
        val bar = etf.findViewById<RecyclerView>(R.id.orderingBar)
        // The bar's child at index 1 is clicked, so the bar must already be laid out with that
        // child attached.
        bar.getChildAt(1).performClick() // price, falling
        AppRunner.waitUntil("reordered by price") { order() == listOf("00700", "00005") }
    }

    @Test
    fun etfRowsShowWhenTheIndicatorsFail() {
        AppRunner.home()
        // The indicator reply is replaced with text that is not JSON. The rows must still show,
        // and the refresh spinner must still stop.
        AppRunner.serving("securityQuote/technicalIndicator/indicator.php", "not json") {
            val etf = section(407)
            Ui.waitForText(etf, "騰訊控股")
            AppRunner.waitUntil("the spinner stops") { !etf.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing }
        }
    }

    @Test
    fun scrollingTheEtfListWhileItRefreshes() {
        AppRunner.home()
        // Both placeholders are filled with the row number. For example, 7 gives "no":"00007" and
        // "name":"股7".
        val row = """{"no":"%05d","name":"股%d","np":"1.000","preCPrice":"1.000","change":"0.000","changePercentage":"0.00",""" +
            """"highest":"1.000","lowest":"1.000","opening":"1.000","volume":"100","turnover":"100","pe":"1.00"}"""
        val rows = (1..40).joinToString(",") { row.format(it, it) }
        // The test expects the list to show exactly these 40 rows from the served reply.
        AppRunner.serving("specialSectors/UTF8/402882b06729ec5501672b9523c54dc7/up.js", """[{"security":[$rows]}]""") {
            val etf = section(407) as FragmentActivity
            val list = etf.findViewById<RecyclerView>(R.id.rList)
            val swipe = etf.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            AppRunner.waitUntil("the rows") { list.adapter?.itemCount == 40 && !swipe.isRefreshing }
            // Calls the fragment's onRefresh directly, then scrolls 3000 px while the reload runs.
            // The list must come back to 40 rows with the spinner stopped.
            etf.supportFragmentManager.fragments.filterIsInstance<ETFFragment>().single().onRefresh() // the pull's listener
            list.scrollBy(0, 3000)
            AppRunner.waitUntil("the rows again") { list.adapter?.itemCount == 40 && !swipe.isRefreshing }
        }
    }

    @Test
    fun warrantSearchByUnderlyingListsItsWarrantsAndCbbcs() {
        AppRunner.home()
        val search = section(502)
        Ui.waitForText(search, "熱門股票")
        // Searches the tree depth-first for the first EditText with this hint, or returns null if
        // there is none.
        fun find(v: View): EditText? = (v as? EditText)?.takeIf { it.hint == "股票編號 / 名稱" }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        fun pick(code: String, name: String) {
            // setText followed by IME_ACTION_SEARCH stands for typing the code and pressing the
            // keyboard's search key.
            find(search.window.decorView)!!.apply { setText(code) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // The popular-stocks heading must be gone and some text must contain the name, so the
            // result list has replaced the default one.
            AppRunner.waitUntil("$code found") { "熱門股票" !in texts(search) && texts(search).any { it.contains(name) } }
            Ui.rowOf(search, name).performClick()
        }
        pick("00700", "騰訊控股")
        Ui.waitForText(search, "282.400") // the underlying's price
        Ui.waitForText(search, "12345") // calls, the first kind: 騰訊摩通購A
        pick("00005", "匯豐控股")
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains "牛證", and the first one
        // found is clicked.
        val bull = ArrayList<View>().also { search.window.decorView.findViewsWithText(it, "牛證", View.FIND_VIEWS_WITH_TEXT) }
        bull.first().performClick()
        Ui.waitForText(search, "67890") // 匯豐法興牛B
    }

    @Test
    fun expandingATop20RowWithNoChange() = AppRunner.serving("js/real/hk/json/topStock_stock.js", { it.replace("\"chg\":\"2.200\"", "\"chg\":\"-\"") }) {
        // 00388's change is the no-value dash: its row opens and takes its technical data without a crash
        AppRunner.home()
        val crashes = ArrayList<Throwable>()
        // Collects the errors that RxJava routes to its global handler, instead of letting them
        // reach the thread. The finally block puts back the default handler, so later tests are
        // not affected.
        RxJavaPlugins.setErrorHandler { crashes.add(it) } // what the main thread would crash on
        try {
            val top20 = section(408)
            Ui.rowOf(top20, "00388").findViewById<View>(R.id.btn_graph).performClick()
            // The technical data request is polled in the server's log. Ten further 100 ms steps
            // then let its reply be handled before the crash list is checked.
            AppRunner.waitUntil("the technical data asked") { AppRunner.server.requests().any { "updown/00388_p.js" in it } }
            AppRunner.settle(1000)
            assertTrue(crashes.toString(), crashes.isEmpty())
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun aRowOpensItsQuoteAndASectorItsPeers() {
        AppRunner.home()
        val top20 = section(408)
        Ui.waitForText(top20, "00388")
        // On the same row, main_container opens the quote, while on a sector row detailContainer
        // opens the peers.
        Ui.rowOf(top20, "00388").findViewById<View>(R.id.main_container).performClick()
        val quote = AppRunner.followTo(top20, QuoteActivity::class.java)
        Ui.waitForText(quote, "257.800")

        val overall = section(404)
        Ui.waitForText(overall, "金融")
        Ui.rowOf(overall, "金融").findViewById<View>(R.id.detailContainer).performClick()
        val peers = AppRunner.followTo(overall, PeerActivity::class.java)
        Ui.waitForText(peers, "匯豐控股")
    }
}
