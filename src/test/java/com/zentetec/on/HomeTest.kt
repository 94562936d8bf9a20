/*
 * Drives the home screen reached through the launch flow: AppRunner.home starts the launcher,
 * skips the user guide and returns the resumed MainActivity. Each test then clicks buttons, menus
 * or served texts and checks the intent the screen starts, or waits for served texts and reads the
 * stub server's request log. Started intents are only inspected, except where they are passed to
 * AppRunner.start, so home stays the current screen for the next click. Each test starts from a
 * fresh process state, because AppTest ends the process after every test.
 */
package com.zentetec.on

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.activity.SearchStockActivity
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.activity.SiteMapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    /**
     * Writes isMainPageReverse as false before the launch, so the home opens on the page whose
     * sections the second test checks. commit stores the value synchronously, so it is saved
     * before AppRunner.home starts the launcher.
     */
    private fun mainPageHome() = run {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("isMainPageReverse", false).commit()
        AppRunner.home()
    }

    @Test
    fun theRecordPageIsHomeByDefaultAndTheTickerShowsAndRefreshesTheIndices() {
        // The default launch, with no preference written, must show the record page's title
        // together with the index labels and the served index value.
        val home = AppRunner.home()
        AppRunner.waitUntil("the index ticker") { AppRunner.texts(Ui.layOut(home)).containsAll(listOf("自選股記錄", "恒指", "16720.89", "國指", "科指")) }
        // This is a lambda, so each call counts the server's log again. The log also holds the
        // requests made during the launch, which is why the test compares against a count taken
        // before settling.
        val fetches = { AppRunner.server.requests().count { it.contains("index_all_mobile_r.js") } }
        val before = fetches()
        // settle(6000) runs 60 steps of 100 ms of looper time, each followed by a 20 ms real
        // sleep. The ticker's refresh interval must therefore fire within 6 s of the app's clock,
        // or the count stays equal and the assert fails.
        AppRunner.settle(6000)
        assertTrue("the ticker fetches again on its interval", fetches() > before)
    }

    @Test
    fun mainPageShowsTheServedSectionsAndEachOpensItsTarget() {
        val home = mainPageHome()
        // The limit is 60 s, twice waitUntil's default, because every listed section must have
        // arrived before any tap is made.
        AppRunner.waitUntil("the home sections", 60000) {
            AppRunner.texts(Ui.layOut(home)).containsAll(listOf("主頁", "恒指收升177點", "死亡交叉", "科技股仍需觀望", "騰訊控股", "67890", "12345", "金融", "00001 長和", "例子科技"))
        }
        Ui.tapText(home, "恒指收升177點")
        assertEquals(NewsContentActivity::class.java.name, Ui.nextStarted(home).component!!.className)
        Ui.tapText(home, "騰訊控股")
        Ui.nextStarted(home).let {
            assertEquals(QuoteActivity::class.java.name, it.component!!.className)
            assertEquals("00700", it.getStringExtra("stockCode"))
        }
        // For this code, only the stockCode extra is checked, not the activity class.
        Ui.tapText(home, "12345")
        assertEquals("12345", Ui.nextStarted(home).getStringExtra("stockCode"))
    }

    @Test
    fun menusAndTheSectionMenuOpenTheirSectionsTheSettingsAndTheSiteMap() {
        val home = AppRunner.home()
        // Maps each menu button to the landing menu id that its Layer2Activity intent must carry.
        val ids = mapOf(R.id.btn_menu_second to 101, R.id.btn_menu_portfo to 103, R.id.btn_menu_news to 201,
            R.id.btn_menu_tips to 301, R.id.btn_menu_stock20 to 408)
        for ((button, menuId) in ids) {
            home.findViewById<View>(button).performClick()
            val next = Ui.nextStarted(home)
            assertEquals(Layer2Activity::class.java.name, next.component!!.className)
            assertEquals(menuId, Ui.landingMenuId(next))
        }
        home.findViewById<View>(R.id.btn_menu_news).performClick()
        // The news section is actually started here, so that its own btnMenuStatus can open the
        // section menu dialog.
        val news = AppRunner.start(Ui.nextStarted(home))
        news.findViewById<View>(R.id.btnMenuStatus).performClick()
        val menu = Ui.layOut(ShadowDialog.getLatestDialog().window!!.decorView)
        // Walks up from the text's view through its parents to the first one with a click
        // listener, because the label itself may not be the clickable view. If no ancestor is
        // clickable, the sequence stops at the window root and first() throws.
        generateSequence(Ui.findText(menu, "報章財經")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertEquals(202, Ui.landingMenuId(Ui.nextStarted(news)))

        home.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(SettingActivity::class.java.name, Ui.nextStarted(home).component!!.className)
        home.findViewById<View>(R.id.frame_toolbar_title).performClick()
        assertEquals(SiteMapActivity::class.java.name, Ui.nextStarted(home).component!!.className)
    }

    @Test
    fun searchByPartOfANameOrByCodeListsTheStockAndOpensItsQuote() {
        val home = AppRunner.home()
        Ui.search(home, "長")
        Ui.tapText(home, "長和")
        Ui.nextStarted(home).let {
            assertEquals(QuoteActivity::class.java.name, it.component!!.className)
            assertEquals("00001", it.getStringExtra("stockCode"))
        }
        // The search by part of a name must have gone to the server's quote search.
        assertTrue(AppRunner.server.requests().any { it.contains("securityQuoteSearch.cgi") })

        Ui.search(home, "388")
        Ui.tapText(home, "香港交易所")
        // The typed "388" must arrive as the five-digit "00388" in the quote's stockCode extra.
        assertEquals("00388", Ui.nextStarted(home).getStringExtra("stockCode"))
    }

    @Test
    fun backOnHomeAsksBeforeTheAppExits() {
        val home = AppRunner.home()
        // A back press on home must not finish it at once. The exit only follows the positive
        // button of the dialog that appears.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Finishing is polled rather than asserted, so the exit may happen after later looper
        // work.
        AppRunner.waitUntil("the app to exit") { home.isFinishing }
    }

    @Test
    fun theStockSearchScreenListsPopularStocksAndTheServedSearchResults() {
        // nothing in the app starts this screen any more (its search button was removed); it opens from its intent
        val home = AppRunner.home()
        val search = AppRunner.start(Intent(home, SearchStockActivity::class.java))
        // here the popular stocks load at once and every edit searches, without focus
        AppRunner.waitUntil("the popular stocks") { AppRunner.texts(Ui.layOut(search)).contains("騰訊控股") }
        search.findViewById<EditText>(R.id.editSearch).run { clearFocus(); setText("長") }
        // The results must replace the popular list, not be added to it: "長和" is present and
        // "騰訊控股" is gone.
        AppRunner.waitUntil("the search's results") { AppRunner.texts(Ui.layOut(search)).let { "長和" in it && "騰訊控股" !in it } }
        assertTrue(AppRunner.server.requests().any { it.contains("securityQuoteSearch.cgi") })
        Ui.tapText(search, "長和")
        Ui.nextStarted(search).let {
            assertEquals(QuoteActivity::class.java.name, it.component!!.className)
            assertEquals("00001", it.getStringExtra("stockCode"))
        }
    }
}
