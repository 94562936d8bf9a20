/*
 * Opens the old forms from their intents and checks what they show, what they ask the test server
 * for and which activity they start next. Two helpers prepare input: saved writes the XML lists
 * the old screens read from the app's files, and withNextNewsPage layers AppRunner.serving
 * overrides so section 1's news list gains a second page for the length of a block. The forms fill
 * in after their fetches return, so checks poll through AppRunner.waitUntil on shown text, a
 * toast, a new adapter or a recorded request. Started screens are read back with Ui.nextStarted or
 * AppRunner.followTo.
 */
package com.zentetec.on

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zentetec.on.AppRunner.open
import com.zentetec.on.AppRunner.shown
import com.zentetec.on.quoteboard.StockActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The forms of other versions of the app (ui/, CSearchBox), each opened from its intent through the manifest. */
class OldUiTest : AppTest() {
    /**
     * Polls until text is among the strings the activity shows; the text is also the label
     * AppRunner.waitUntil reports if the wait runs out.
     */
    private fun waitShown(a: Activity, text: String) = AppRunner.waitUntil(text) { text in shown(a) }

    /** A list the old screens saved in the app's files before (favourites, search record, user). */
    private fun saved(file: String, xml: String) =
        RuntimeEnvironment.getApplication().openFileOutput(file, 0).use { it.write(xml.toByteArray()) }

    /**
     * One stock, 00005, in the XML shape of the saved lists; savedListForms and widgetUpdates
     * write it under different file names.
     */
    private val hsbc = "<stockList><stock><code>00005</code><chiName>匯豐控股</chiName></stock></stockList>"

    @Test
    fun chartForms() {
        // Each form has a day chart of its own bitmap width, 64 for CChartForm and 48 for
        // CChartFormSH, so the wait ends only once that form's served image is in its chart view.
        for ((n, code, width) in listOf(Triple("CChartForm", "00005", 64), Triple("CChartFormSH", "600000", 48))) {
            // Both forms get the same Chinese name; only the code and the form class differ
            // between the two runs.
            val a = open("com.zentetec.on.UI.$n") { putExtra("stockCode", code); putExtra("stockChName", "Bank") }
            val chart = a.findViewById<ImageView>(R.id.chartImage)
            AppRunner.waitUntil("$n's day chart") { (chart.drawable as? BitmapDrawable)?.bitmap?.width == width }
        }
    }

    @Test
    fun newsListAndArticle() {
        // The list is checked first; the article is then opened straight from its address with the
        // same section, as a tap on the list would open it.
        waitShown(open("com.zentetec.on.UI.CListForm") { putExtra("section", 1) }, "匯豐季度盈利勝預期")
        val article = open("com.zentetec.on.UI.CNewsContentForm") {
            putExtra("section", 1); putExtra("url", "http://news.example/brknews/xml/m18-exp/cnt_240315001.xml")
        }
        waitShown(article, "匯豐季度盈利勝預期")
        assertTrue(shown(article).any { "公布季度盈利" in it })
        // The stock code in the text is a link to that stock's quote
        val content = article.findViewById<TextView>(R.id.newsContent)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).single().onClick(content)
        // The span's click starts the quote screen; its intent carries the code found in the text
        // under _stockCode.
        val quote = Ui.nextStarted(article)
        assertEquals(StockActivity::class.java.name, quote.component?.className)
        assertEquals("00005", quote.getStringExtra("_stockCode"))
    }

    /** Section 1's list with a next page behind its "more" row; that page has a "more" row of its own. */
    private fun withNextNewsPage(block: () -> Unit) = AppRunner.serving("brknews/xml/m18-exp/lst001.xml",
        { it.replace("</LIST>", "<next>m18-exp/lst002.xml</next></LIST>") }) {
        // The second page links a third, so a "more" row is still there once it is added; the test
        // overrides stay in force only while block runs.
        AppRunner.serving("brknews/xml/m18-exp/lst002.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LIST><NEWS><DATE>20240314" +
            "</DATE><TIME>16:10</TIME><TITLE>港股收市</TITLE><HREF>m18-exp/cnt_240314001.xml</HREF></NEWS><next>m18-exp/lst003.xml</next></LIST>",
            block)
    }

    @Test
    fun newsListRefreshShowsTheFirstPageOnce() = withNextNewsPage {
        val list = open("com.zentetec.on.UI.CListForm") { putExtra("section", 1) }
        waitShown(list, "匯豐季度盈利勝預期")
        val rows = list.findViewById<ListView>(R.id.stockInfos)
        fun titles() = (0 until rows.adapter.count).map { (rows.adapter.getItem(it) as Map<*, *>)["newsTitle"] }
        fun refresh() {
            // Kept to compare by identity: a reload installs a new adapter, so waiting for a
            // different instance works even when the row count stays the same.
            val before = rows.adapter
            list.findViewById<View>(R.id.refreshButton).performClick()
            AppRunner.waitUntil("the reload") { rows.adapter !== before }
        }
        val first = titles()  // the two articles and the "more" row
        refresh()
        assertEquals(first, titles())
        // and after the next page has been added by the "more" row
        rows.performItemClick(null, first.size - 1, 0)
        AppRunner.waitUntil("the next page") { ShadowToast.getTextOfLatestToast() == "完成載入" }
        assertTrue("港股收市" in titles())
        refresh()
        assertEquals(first, titles())
    }

    @Test
    fun newsListOpensTheTappedArticle() = AppRunner.serving("iphapp/servlet/articlesAction", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<LIST><ARTICLE><ARTICLE_ID>77</ARTICLE_ID><DATE>20240315</DATE><TITLE>息口展望</TITLE></ARTICLE></LIST>") {
        // The second article of section 1, and the expert comment of section 4 (its article address, not a list page)
        for ((section, row, path) in listOf(Triple(1, 1, "brknews/xml/m18-exp/cnt_240315002.xml"),
                Triple(4, 0, "iphapp/servlet/articlesAction?type=1&category=invtips&section=expert_comment&aid=77&date=20240315"))) {
            val list = open("com.zentetec.on.UI.CListForm") { putExtra("section", section) }
            val rows = list.findViewById<ListView>(R.id.stockInfos)
            // Waits until the list has a row at the index to tap; Ui.layOut then lays the list out
            // so getChildAt returns a real row view.
            AppRunner.waitUntil("section $section's list") { (rows.adapter?.count ?: 0) > row }
            Ui.layOut(list)
            rows.performItemClick(rows.getChildAt(row), row, 0)
            val article = Ui.nextStarted(list)
            assertEquals(com.zentetec.on.UI.CNewsContentForm::class.java.name, article.component?.className)
            // The article address is the server root joined to the path the list gives, and for
            // section 4 it is the expert comment's articlesAction query built from the article id
            // 77 and its date.
            assertEquals("http://203.0.113.10/$path", article.getStringExtra("url"))
            // The intent carries the section and the tapped row's position, checked together.
            assertEquals(listOf(section, row), listOf(article.getIntExtra("section", 0), article.getIntExtra("index", -1)))
        }
    }

    @Test
    fun newsListMoreKeepsTheShownListUntilItIsAdded() = withNextNewsPage {
        val list = open("com.zentetec.on.UI.CListForm") { putExtra("section", 1) }
        waitShown(list, "匯豐季度盈利勝預期")
        val rows = list.findViewById<ListView>(R.id.stockInfos)
        Ui.layOut(list)
        // Taps the "more" row, the adapter's last item.
        rows.performItemClick(null, rows.adapter.count - 1, 0)
        // The next page comes in while the user taps the first row, before the screen has been told of it
        val end = System.currentTimeMillis() + 10000
        // Polls the wall clock, up to 10 s, for the request for lst002.xml and then waits a
        // further second for its reply, without going through AppRunner.waitUntil, so that the
        // reply is in before the screen has been told of it.
        while (AppRunner.server.requests().none { it.endsWith("lst002.xml") } && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(1000)
        val (x, y) = rows.getChildAt(0).let { listOf(it.width / 2f, it.top + it.height / 2f) }
        // A down and an up at the centre of the first row's laid-out bounds stand for the user's
        // tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        AppRunner.waitUntil("the next page") { ShadowToast.getTextOfLatestToast() == "完成載入" }
        // The first page's two articles keep positions 0 and 1 and the next page's article takes
        // position 2 in place of the "more" row.
        assertEquals("港股收市", (rows.adapter.getItem(2) as Map<*, *>)["newsTitle"])
    }

    @Test
    fun videoListMoreAddsTheNextPageOnce() = AppRunner.serving("tv/xml/Channel/channel_2_1.xml",
        { it.replace("</videolist>", "<next>channel_2_2.xml</next></videolist>") }) {
        AppRunner.serving("tv/xml/Channel/channel_2_2.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<videolist><video><displaydate>2024-03-14" +
            "</displaydate><displaytime>15:00</displaytime><title>美股前瞻</title><thumbnail>img/ontv/t1.png</thumbnail>" +
            "<url format=\"mp4 for ipad\">video/ontv/o1_ipad.mp4</url></video></videolist>") {
            // _formClass 2 opens CListForm as the video list.
            val list = open("com.zentetec.on.UI.CListForm") { putExtra("_formClass", 2) }
            waitShown(list, "港股收市分析")
            val rows = list.findViewById<ListView>(R.id.stockInfos)
            rows.performItemClick(null, rows.adapter.count - 1, 0)
            AppRunner.waitUntil("the next page") { ShadowToast.getTextOfLatestToast() == "完成載入" }
            // Exactly these two titles: the second page has no next, so no "more" row follows, and
            // the page was added once.
            assertEquals(listOf("港股收市分析", "美股前瞻"), (0 until rows.adapter.count).map { (rows.adapter.getItem(it) as Map<*, *>)["videoTitle"] })
        }
    }

    @Test
    fun articleThatFailsToLoad() {
        // An article the server no longer has: the loading dialog closes and the form says the text could not load
        open("com.zentetec.on.UI.CNewsContentForm") {
            putExtra("section", 1); putExtra("url", "http://news.example/brknews/xml/m18-exp/cnt_240315999.xml")
        }
        // The form shows the failure as a toast; the dialog check below proves the loading dialog
        // was dismissed rather than left open.
        AppRunner.waitUntil("the failure message") { ShadowToast.getTextOfLatestToast() == "內文未能載入" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun videoListPlaysVideo() {
        val list = open("com.zentetec.on.UI.CListForm") { putExtra("_formClass", 2) }
        waitShown(list, "港股收市分析")
        val rows = list.findViewById<ListView>(R.id.stockInfos)
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        // followTo waits for the list to start CVideoForm and returns that activity.
        val video = AppRunner.followTo(list, com.zentetec.on.UI.CVideoForm::class.java)
        // The VideoView is given the "mp4 for ipad" address from the row's XML.
        assertTrue(shadowOf(video.findViewById<VideoView>(R.id.videoView)).videoURIString.endsWith("/video/ontv/o1_ipad.mp4"))
    }

    @Test
    fun stockTopList() {
        // The A-share top 20 (section 7) from its intent as the run's first old screen, and from the news list
        Ui.showsAll(open("com.zentetec.on.UI.CStockListForm") { putExtra("section", 7) }, "浦發銀行", "貴州茅台")
        val news = open("com.zentetec.on.UI.CListForm") { putExtra("section", 1) } as com.zentetec.on.UI.CListForm
        // CallLocalList is called on the news form directly and must start CStockListForm.
        news.CallLocalList()
        AppRunner.followTo(news, com.zentetec.on.UI.CStockListForm::class.java)
    }

    @Test
    fun searchBoxFindsStock() = AppRunner.serving("securityQuote/genStockXMLHK.php/stockcode=00005",
        { it.replace(Regex("<price>.*</pct_change>"), "") }) {
        val box = open("com.zentetec.on.CSearchBox")
        box.findViewById<EditText>(R.id.searchKeyText).setText("00005")
        waitShown(box, "匯豐控股")
        // The typed code goes to the search CGI as a GET with searchtype=all and utf8 encoding.
        assertTrue("GET /cgi-bin/securityQuoteBox/securityQuoteSearch.cgi?searchtype=all&encode=utf8&search=00005" in AppRunner.server.requests())
        // A stock whose quote comes without its price is not added, and the box says so
        val rows = box.findViewById<ListView>(R.id.stockInfos)
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        AppRunner.waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "數據不完整，未被添加" }
    }

    @Test
    fun savedListForms() {
        assertTrue("Login" in shown(open("com.zentetec.on.UI.CLoginForm")))  // no user saved yet
        saved("userSettings.xml", "<userInfo><user><userName>demo@example.com</userName><userPassword>demo1234</userPassword></user></userInfo>")
        assertEquals("demo@example.com", open("com.zentetec.on.UI.CLoginForm").findViewById<EditText>(R.id.userName).text.toString())
        saved("stock_favorite_widget.xml", hsbc)
        waitShown(open("com.zentetec.on.UI.CStockSelectionForm"), "匯豐控股")
        saved("stock_search.xml", hsbc)
        waitShown(open("com.zentetec.on.UI.CStockInfoMainEditor") { putExtra("printidx", 1998) }, "匯豐控股")
    }

    @Test
    fun webForms() {
        val url = AppRunner.server.baseUrl() + "disclaimer/"
        // Each web form loads the passed address into whichever WebView id its layout has; the
        // form's name is the assertion's message.
        for (n in listOf("cAdWebView", "TCWebViewMoney18", "CWebViewForm")) {
            val web = open("com.zentetec.on.UI.$n") { putExtra("url", url) }
            val view = web.findViewById<WebView>(R.id.adcontent) ?: web.findViewById<WebView>(R.id.webView)
            assertEquals(n, url, shadowOf(view).lastLoadedUrl)
        }
        assertTrue("Test" in shown(open("com.zentetec.on.UI.CTestForm")))
    }

    @Test
    fun widgetUpdates() {
        saved("stock_search.xml", hsbc)
        // Robolectric's widget manager shadow creates a CAppWidget with its layout and keeps its
        // views for reading.
        val manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val id = manager.createWidget(com.zentetec.on.UI.CAppWidget::class.java, R.layout.m18appwidget)
        // The widget's views show 62.000, the price served for the saved stock 00005.
        AppRunner.waitUntil("the widget's quote") { "62.000" in AppRunner.texts(manager.getViewFor(id)) }
    }
}
