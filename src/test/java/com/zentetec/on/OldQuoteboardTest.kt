package com.zentetec.on

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.ListView
import android.widget.TabHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.zentetec.on.AppRunner.open
import com.zentetec.on.Ui.showsAll
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Robolectric's own ShadowTabHost adds each tab indicator to the TabHost itself, not to its TabWidget, so the old
 * screens' tab bars (StockActivity's tabs) find no indicator view. With these two the framework's TabHost runs as on a device.
 */
@Implements(TabHost::class)
class FrameworkTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class FrameworkTabSpec

/** The quote board, portfolio and sector screens of other versions of the app, each opened from its intent through the manifest. */
@Config(shadows = [FrameworkTabHost::class, FrameworkTabSpec::class])
class OldQuoteboardTest : AppTest() {

    private fun stock(code: String, name: String, sub: String? = null): Intent.() -> Unit = {
        putExtra("_stockCode", code); putExtra("_stockChName", name); putExtra("dataType", 1); sub?.let { putExtra("subActivity", it) }
    }

    @Test
    fun stockQuoteAndItsTabs() {
        // As the search box opens it: the quote, then the related news, the sector's news and the sector overview of its tabs
        val a = open("com.zentetec.on.quoteboard.StockActivity", stock("00388", "HKEX"))
        showsAll(a, "257.80", "報價", "相關新聞", "板塊新聞", "同業一覽")
        val tabs = a.findViewById<TabHost>(android.R.id.tabhost)
        for ((tab, text) in listOf(1 to "2024年03月15日 14:05", 2 to "2024/03/15 09:35", 3 to "匯豐控股 (13.29億元)")) {
            tabs.currentTab = tab
            showsAll(a, text)
        }
    }

    @Test
    fun stockInNoSector() =
        // A stock that the sector reply puts in no sector: its quote and related news stay as its only tabs
        AppRunner.serving("UTF8/sectors/stocks/00388_sector.js", """{"sectors":[],"stockCode":"00388"}""") {
            val a = open("com.zentetec.on.quoteboard.StockActivity", stock("00388", "HKEX"))
            val tabs = a.findViewById<TabHost>(android.R.id.tabhost).tabWidget
            AppRunner.waitUntil("the quote and related news tabs alone") { tabs.tabCount == 2 }
            showsAll(a, "257.80", "報價", "相關新聞")
        }

    // The quote's daily figures, so that its load goes on to the issued shares and the ADR price
    private val daily = """{"name":"HKEX","mthHigh":"260.000","mthLow":"250.000","cbbcCPrice":"-","stkPrice":"-","maturity":"-",""" +
        """"cnvRatio":"-","currCode":"HKD","rsi10":"50","rsi14":"50","rsi20":"50","ma10":"255.000","ma20":"254.000","ma50":"250.000"}"""

    private fun adrAsked() = AppRunner.server.requests().count { "adr/adr_b.js" in it }

    @Test
    fun stockQuoteAsksForTheAdrPriceOnceWhenItFails() = AppRunner.serving("js/daily/hk/quote/00388_d.js", daily) {
        // The ADR list isn't served: the quote shows, and the failed request isn't sent again and again
        val a = open("com.zentetec.on.quoteboard.StockActivity", stock("00388", "HKEX"))
        showsAll(a, "257.80")
        AppRunner.waitUntil("the ADR request") { adrAsked() > 0 }
        AppRunner.settle(2000)
        assertEquals(1, adrAsked())
    }

    @Test
    fun stockQuoteWithErrorPages() = AppRunner.serving("js/daily/hk/quote/00388_d.js", daily) {
        // The connect type, the RMB rate (asked for as the stock has a related A share) and the ADR list answered by an
        // error page: the quote shows all the same
        val withAShare: (String) -> String = { it.replace("</date>", "</date><relatedStock>600000</relatedStock>") }
        AppRunner.serving("securityQuote/genStockXMLHK.php/stockcode=00388", withAShare) {
            AppRunner.serving("js/daily/hk_type/00388_t.js", "<html>Service Unavailable</html>") {
                AppRunner.serving("js/daily/ah/rmb_rate.js", "<html>Service Unavailable</html>") {
                    AppRunner.serving("js/daily/adr/adr_b.js", "<html>Service Unavailable</html>") {
                        val a = open("com.zentetec.on.quoteboard.StockActivity", stock("00388", "HKEX"))
                        showsAll(a, "257.80")
                        AppRunner.waitUntil("the ADR request") { adrAsked() > 0 }
                        AppRunner.settle(500)
                        assertTrue(AppRunner.server.requests().any { "ah/rmb_rate.js" in it })
                    }
                }
            }
        }
    }

    @Test
    fun indexBoxes() {
        val hsi = open("com.zentetec.on.UI.CStockInfoDetailBox", stock("HSI", "恒指", "HSIBox"))
        AppRunner.waitUntil("the HSI chart") { hsi.findViewById<ImageView>(R.id.chartImage).drawable != null }
        showsAll(hsi, "16720.86", "987.65億")   // its quote from the feeds that its Apache client fetches
        // The index list hands the China index box the address of the index's XML
        val sh = open("com.zentetec.on.UI.cStockInfoDetailBoxSCEI") {
            stock("000001", "上證指數")(); putExtra("url", AppRunner.server.baseUrl() + "fin/xml/sh/delay/index/u_000001.xml")
        }
        showsAll(sh, "最後更新 : 2024-03-15 15:00", "3054.64", "3060.12")
        // An index whose XML can't be read: a tap on its chart opens nothing, and the box stays
        val unread = open("com.zentetec.on.UI.cStockInfoDetailBoxSCEI") {
            stock("000002", "A股指數")(); putExtra("url", AppRunner.server.baseUrl() + "fin/xml/sh/delay/index/u_000002.xml")
        }
        AppRunner.waitUntil("the index's XML asked for") { AppRunner.server.requests().any { "u_000002.xml" in it } }
        AppRunner.settle(500)
        unread.findViewById<ImageView>(R.id.chartImage).performClick()
        assertNull(shadowOf(unread).nextStartedActivity)
    }

    @Test
    fun shanghaiQuote() {
        val a = open("com.zentetec.on.UI.cStockInfoDetailsSH", stock("600000", "浦發", "SH"))
        showsAll(a, "浦發銀行", "7.12", "RMB")
    }

    @Test
    fun sectors() {
        val sector: Intent.() -> Unit = { putExtra("sectorId", "S01"); putExtra("sectionTitle", "金融") }
        showsAll(open("com.zentetec.on.sectorchange.SectorChangeSpecificActivity", sector), "香港交易所", "257.800")
        showsAll(open("com.zentetec.on.sectornews.SectorNewsActivity", sector), "港交所成交額回升至千億")
    }

    @Test
    fun sectorsOverallInTheStockList() {
        // The sector board of the stock lists: each sort tab is a SectorsOverallFragment filled with the sectors fetched for it
        val a = open("com.zentetec.on.UI.CStockListForm") { putExtra("section", 15); putExtra("sectionTitle", "板塊") } as FragmentActivity
        a.findViewById<TabHost>(android.R.id.tabhost).currentTab = 1
        fun list() = a.supportFragmentManager.findFragmentByTag("down")?.view as ListView?
        AppRunner.waitUntil("the sectors by fall") { (list()?.adapter?.count ?: 0) > 0 }
        val row = AppRunner.texts(list()!!.adapter.getView(0, null, list()))
        assertTrue(row.toString(), row.containsAll(listOf("科技", "-0.91", "騰訊控股")))
    }

    @Test
    fun portfolioEditor() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit()
            .putString("USER_FAVORITE_STOCK", """[{"stockCode":"00388"}]""").commit()
        showsAll(open("com.zentetec.on.portfolio.EditPortfolioActivity"), "00388", "香港交易所")
    }
}
