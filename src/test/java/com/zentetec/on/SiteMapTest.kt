/*
 * Opens the site map from the home screen's toolbar title and drives three things: the problem
 * report hidden behind three quick taps on the news menu's title, the opening of a section, and a
 * topic tag. The report is checked through AppRunner.server.reports(). It must carry the log file
 * written with ApiLog, and a triple tap on any other menu's row must send nothing, even after
 * scrolling rebinds rows. The topic test uses the ServedWebView shadow and checks the loaded
 * address and the nested page opened for a "&newTab" link.
 */
package com.zentetec.on

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.SiteMapActivity
import com.zentetec.on.amazon.ApiLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class SiteMapTest : AppTest() {
    /** Three quick taps on [title], as the site map's hidden problem report asks. */
    private fun tripleTap(title: View) = repeat(3) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        }
    }

    @Test
    fun theSiteMapOpensASectionAndSendsAProblemReport() {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.frame_toolbar_title).performClick()
        val map = AppRunner.followTo(home, SiteMapActivity::class.java)
        ApiLog(map).writeData("subscription: success") // what the push calls log

        // Climbs from the "新聞" text through its parents to the title_container that takes the
        // taps.
        tripleTap(generateSequence(Ui.waitForText(map, "新聞")) { it.parent as? View }.first { it.id == R.id.title_container })
        AppRunner.waitUntil("the problem report") { AppRunner.server.reports().isNotEmpty() }
        // Each report's "files" field has the form "name:size"; destructuring fails if it has no
        // colon.
        val (file, size) = AppRunner.server.reports().last()["files"]!!.split(":")
        assertEquals("awslog.txt", file)
        // The line written above has 21 characters, so 22 or more means the log went with the
        // report.
        assertTrue("the log's lines go with it", size.toInt() >= 22)

        Ui.tapText(map, "財經新聞")
        val next = Ui.nextStarted(map)
        assertEquals(Layer2Activity::class.java.name, next.component!!.className)
        // 財經新聞 opens Layer2Activity with landing menu 201.
        assertEquals(201, Ui.landingMenuId(next))
    }

    @Test
    fun afterScrollingOnlyTheNewsTitleSendsTheReport() {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.frame_toolbar_title).performClick()
        val map = AppRunner.followTo(home, SiteMapActivity::class.java)
        ApiLog(map).writeData("subscription: success")
        Ui.waitForText(map, "新聞")
        val list = map.findViewById<RecyclerView>(R.id.rList)
        // The count of reports before the taps, to compare against afterwards.
        val sent = AppRunner.server.reports().size
        // on a short screen, scrolling the menus down and back up binds their rows to other menus
        Ui.layOut(map, height = 200)
        for (dy in listOf(40, -40)) {
            // Scrolls 100 steps of 40 pixels down, then 100 steps back up.
            repeat(100) { list.scrollBy(0, dy) }
            for (row in (0 until list.childCount).map { list.getChildAt(it) }) {
                // Skips the news row, the only one that may send the report.
                if (row.findViewById<TextView>(R.id.titleTxt).text.toString() == "新聞") continue
                tripleTap(row.findViewById(R.id.title_container))
            }
        }
        // Gives any report 10 seconds to be sent before the count is compared.
        AppRunner.settle(10000)
        assertEquals(sent, AppRunner.server.reports().size)
    }

    @Test
    @Config(shadows = [ServedWebView::class])
    fun aTopicTagOpensItsServedPageAndItsNewTabLinkInANestedPage() {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.frame_toolbar_title).performClick()
        val map = AppRunner.followTo(home, SiteMapActivity::class.java)
        // the served site map's tag 205 lands on "Topic", with its page's address as landing_parm
        Ui.tapText(map, "專題")
        val topic = AppRunner.followTo(map, Layer2Activity::class.java)
        // Waits for the request of the topic page from AppRunner.server.
        AppRunner.waitUntil("the topic page") { AppRunner.server.requests().any { it.startsWith("GET /topic/index.html") } }
        val web = topic.findViewById<WebView>(R.id.topicWebView)
        assertEquals(AppRunner.server.baseUrl() + "topic/index.html", shadowOf(web).lastLoadedUrl)

        // the page's link marked "&newTab" opens in a new topic page on top
        val link = AppRunner.server.baseUrl() + "topic/buyback.html?id=1&newTab"
        // True means the app handled the link itself instead of letting the WebView load it in
        // place.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        AppRunner.waitUntil("the nested topic page") { AppRunner.server.requests().any { it.startsWith("GET /topic/buyback.html") } }
        assertEquals(link, shadowOf(topic.findViewById<WebView>(R.id.topicWebView)).lastLoadedUrl)
        // The nested page is one fragment on the back stack, above the first topic page.
        assertEquals(1, topic.supportFragmentManager.backStackEntryCount)
    }
}
