/*
 * Opens the settings screen from home, changes one row, then checks the effect somewhere else: the
 * quote's font size, colour scheme and language, the home page and its refreshing, the push topics
 * on the server, and the web pages. Most rows offer two choices, option1Container and
 * option2Container, reached with Ui.rowOf by the row's title. Two tests open other screens
 * instead: the web view checks the handling of tel: and mailto: links, and the user guide checks
 * its page count and the setting that hides it.
 */
package com.zentetec.on

import android.content.Intent
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.activity.UserGuideActivity
import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.amazon.AWSLocalStorage
import com.zentetec.on.amazon.SubcriptionDBHelper
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.utilities.DeviceUuidFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    /**
     * Reaches settings through the home screen's settings button, the way a user does.
     */
    private fun settings(): SettingActivity {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.btn_setting).performClick()
        return AppRunner.followTo(home, SettingActivity::class.java)
    }

    /** Picks the second choice of the settings row titled [title], then opens the quote of 00700. */
    private fun chooseSecondThenQuote(title: Int): QuoteActivity {
        val settings = settings()
        // The choice is applied on the click, before the quote opens.
        Ui.rowOf(settings, settings.getString(title)).findViewById<View>(R.id.option2Container).performClick()
        return AppRunner.start(Intent(settings, QuoteActivity::class.java).putExtra("stockCode", "00700")) as QuoteActivity
    }

    @Test
    fun normalLayoutShowsTheQuoteInTheSmallFont() {
        val quote = chooseSecondThenQuote(R.string.setting_layout_display)
        val label = Ui.waitForText(quote, quote.getString(R.string.quout_content_opening)) as TextView
        // The label must be 13sp, converted to pixels with the display's own metrics, the same way
        // TextView reports textSize.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, quote.resources.displayMetrics), label.textSize)
    }

    @Test
    fun theOtherColourSchemeShowsAFallInTheRaiseColour() {
        val quote = chooseSecondThenQuote(R.string.setting_color)
        // 00700 fell (served change -2.600): the first (Hong Kong) scheme shows that in the drop colour
        Ui.waitForText(quote, "282.400")
        // The second scheme shows this fall in txt_color_raise.
        assertEquals(quote.getColor(R.color.txt_color_raise), quote.findViewById<TextView>(R.id.txtStockPrice).currentTextColor)
    }

    @Test
    fun simplifiedChineseShowsTheQuoteLabelsInSimplifiedCharacters() {
        // the quote's labels, 開市 and 成交額 in traditional characters
        val quote = chooseSecondThenQuote(R.string.setting_language)
        Ui.waitForText(quote, "开市")
        Ui.waitForText(quote, "成交额")
    }

    @Test
    fun theWebViewHandsTelAndMailtoLinksToTheDialerAndMail() {
        val home = AppRunner.home()
        val page = Intent(home, WebViewActivity::class.java).putExtra("link", AppRunner.server.baseUrl() + "disclaimer/mobile/m18_an.html")
        val web = AppRunner.start(page.putExtra("title", "範例")) as WebViewActivity
        val view = web.findViewById<WebView>(R.id.webView)
        // Calls the page's WebViewClient directly with each link instead of loading a page.
        val client = shadowOf(view).webViewClient
        client.shouldOverrideUrlLoading(view, "tel:21234567")
        // nextStartedActivity takes the started intent off the queue, so the mailto check below
        // reads only its own intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).nextStartedActivity.action)
        client.shouldOverrideUrlLoading(view, "mailto:news@example.com")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(web).nextStartedActivity.action)
    }

    @Test
    fun mainPageOrderAndAutoUpdateChangeTheHomeScreen() {
        val settings = settings()
        // The second choice of the main page row makes the main page the home screen.
        Ui.rowOf(settings, settings.getString(R.string.setting_main_page)).findViewById<View>(R.id.option2Container).performClick()
        // The second choice of auto update switches it off, as the assertion below states.
        Ui.rowOf(settings, settings.getString(R.string.setting_auto_update)).findViewById<View>(R.id.option2Container).performClick()
        settings.findViewById<View>(R.id.btn_menu_first).performClick()
        // The settings screen's first menu button opens MainActivity.
        val home = Ui.openNext(settings) as MainActivity

        AppRunner.waitUntil("the main page as home") { AppRunner.texts(Ui.layOut(home)).containsAll(listOf("主頁", "恒指收升177點")) }
        val fetches = { AppRunner.server.requests().count { it.contains("index_all_mobile_r.js") } }
        // The first 6 seconds let the first fetches finish. Any fetch of index_all_mobile_r.js in
        // the next 20 seconds would mean the page refreshed itself.
        AppRunner.settle(6000)
        val before = fetches()
        AppRunner.settle(20000)
        assertEquals("no refresh with auto update off", before, fetches())
    }

    @Test
    fun pushMuteMovesTheSubscriptionToTheSilentTopic() {
        val app = RuntimeEnvironment.getApplication()
        val uuid = DeviceUuidFactory(app).deviceUuid.toString()
        // Re-reads the table each time it is called, as a set of topic ARNs.
        val table = { SubcriptionDBHelper(app).fullList.map { it.topicArn }.toSet() }
        val settings = settings()
        // Waits for the endpoint and the table first, so the change of topics is seen after the
        // first subscription.
        AppRunner.waitUntil("the push subscription") { AWSLocalStorage(app).getString("clientEndpoint", "").isNotEmpty() && table().isNotEmpty() }
        // In the mute row, the first choice turns mute on.
        Ui.rowOf(settings, settings.getString(R.string.setting_push_mute)).findViewById<View>(R.id.option1Container).performClick()
        val silent = "arn:aws:sns:ap-east-1:000000000000:m18_tc_nosound"
        // Both the server and the local table must hold the nosound topic alone, so the sound
        // topic was unsubscribed and not just added to.
        AppRunner.waitUntil("the silent topic only") { AppRunner.server.subscriptions()[uuid] == mapOf("m18_tc_nosound" to silent) && table() == setOf(silent) }
        assertTrue(AWSLocalStorage(app).getBoolean(AWSLocalStorage.KEY_SETTING_mute, false))
    }

    @Test
    fun theDisclaimerOpensInTheWebView() {
        val settings = settings()
        Ui.tapText(settings, settings.getString(R.string.setting_disclaimer))
        val web = Ui.openNext(settings) as WebViewActivity
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The disclaimer loads its page from AppRunner.server's base URL.
        assertEquals(AppRunner.server.baseUrl() + "disclaimer/mobile/m18_an.html", url)
    }

    @Test
    fun theUserGuidePagesThroughAndIsNotShownAgainWhenTicked() {
        // Launches the app from its launcher activity, which opens the user guide.
        val guide = AppRunner.followTo(AppRunner.launch(), UserGuideActivity::class.java)
        val next = guide.findViewById<View>(R.id.nextBtn)
        var pages = 1
        // Clicks next until the button hides, counting the first page too, so the guide has 11
        // pages.
        while (next.visibility == View.VISIBLE) { next.performClick(); pages++ }
        assertEquals(11, pages)
        // On the last page the previous button still shows.
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.preBtn).visibility)
        // Ticks the box that hides the guide, then skips to MainActivity.
        guide.findViewById<View>(R.id.userguide_show).performClick()
        guide.findViewById<View>(R.id.userguide_skip).performClick()
        AppRunner.followTo(guide, MainActivity::class.java)
        // The tick is saved as isShowUserGuide false.
        assertFalse(SettingHolder(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).isShowUserGuide)
    }
}
