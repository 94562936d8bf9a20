/*
 * Checks the news sections and their readers against the content served by AppRunner.server.
 * Ui.section opens a home section by its number, Ui.texts and Ui.showsAll read what a screen
 * shows, and AppRunner.followTo picks up the reader that a tap starts. Reader checks go through
 * page(), which reads only the pager's current page. Several tests wrap their body in
 * AppRunner.serving, which replaces one served file or edits it through a function. That way the
 * handling of empty, broken or over-long replies is checked while the rest of the served data
 * stays as usual.
 */
package com.zentetec.on

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.google.android.exoplayer2.Player
import com.zentetec.on.activity.BaseNewContentActivity
import com.zentetec.on.activity.ContentBigThumbnailPagerActivity
import com.zentetec.on.activity.ContentCommentaryPagerActivity
import com.zentetec.on.activity.ContentRelatedCommentaryPagerActivity
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.ui.fragment.ContentVideoFragment
import com.zentetec.on.ui.fragment.OntvPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class NewsTest : AppTest() {
    /**
     * Reads only the current page, so the neighbouring pages the pager keeps built never match by
     * mistake.
     */
    private fun page(reader: BaseNewContentActivity) = Ui.texts(reader.getCurrentFragment().requireView())

    @Test
    fun newsSectionListsTheServedNewsAndTheReaderSwipesToTheNextArticle() {
        val section = Ui.section(AppRunner.home(), 201)
        // Waits for the last title of the list, so the read below sees all of it.
        Ui.showsAll(section, "港交所成交額回升至千億")
        val list = Ui.texts(section)
        val shown = listOf("恒指收升177點", "匯控去年盈利增長 股價升1.3%", "長和公布末期息", "港交所成交額回升至千億")
        // Filtering keeps the screen order, so the list must show these four titles in exactly
        // this order.
        assertEquals(shown, list.filter { it in shown })
        // The list goes back day by day only within the tag's dayLimit (3 days from the server's 20240315).
        val days = AppRunner.server.requests().mapNotNull { Regex("content/(\\d{8})/articleList/list_exp").find(it)?.groupValues?.get(1) }.toSet()
        assertEquals(setOf("20240315", "20240314", "20240313"), days)
        // The list is cached in ObjectBox, where the reader reads it.
        assertTrue(App.instance.boxStore.boxFor(NewsList::class.java).all.any { it.title == "長和公布末期息" })

        Ui.tapText(section, "長和公布末期息")
        val reader = AppRunner.followTo(section, NewsContentActivity::class.java)
        // startsWith, because the body is one long text that begins with this phrase.
        AppRunner.waitUntil("the article") { page(reader).any { it.startsWith("長和(00001)公布末期股息") } }

        val pager = reader.findViewById<ViewPager>(R.id.vPager)
        // One page forward shows the article after the tapped one in the list order above.
        pager.currentItem = pager.currentItem + 1
        AppRunner.waitUntil("the next article") { page(reader).contains("港交所成交額回升至千億") }
        // The previous title is gone, which confirms page() reads only the current page.
        assertFalse(page(reader).contains("長和公布末期息"))
        // Its photo loads from the server and opens full size when tapped.
        AppRunner.waitUntil("the photo") { AppRunner.server.requests().any { it.contains("/img/news/n3a.png") } }
        reader.getCurrentFragment().requireView().findViewById<View>(R.id.thumbnail).performClick()
        val photos = AppRunner.followTo(reader, ContentBigThumbnailPagerActivity::class.java)
        // The full-size pager captions its only photo with its place among one.
        assertTrue(Ui.texts(photos).contains("交易大堂 [1/1]"))
    }

    @Test
    fun commentaryAndOdnItemsOpenInTheirReaders() {
        val home = AppRunner.home()
        val commentary = Ui.section(home, 303)
        Ui.tapText(commentary, "科技股仍需觀望")
        val commentaryReader = AppRunner.followTo(commentary, ContentCommentaryPagerActivity::class.java)
        AppRunner.waitUntil("the commentary") { page(commentaryReader).any { it.startsWith("騰訊(00700)雖然宣布回購") } }
        // The author's other commentaries are listed under it and open in the related reader.
        AppRunner.waitUntil("the related commentary") { page(commentaryReader).contains("恒指高位整固") }
        // The related list is inside the current page's view, so the tap looks there rather than
        // in the whole activity.
        Ui.tapText(commentaryReader.getCurrentFragment().requireView(), "恒指高位整固")
        val related = AppRunner.followTo(commentaryReader, ContentRelatedCommentaryPagerActivity::class.java)
        AppRunner.waitUntil("the related commentary's text") { page(related).contains("恒指昨日高位整固，成交縮減，短線宜觀望。") }

        // The ODN section is opened from the same home screen.
        val odn = Ui.section(home, 202)
        Ui.tapText(odn, "金價回落")
        val odnReader = AppRunner.followTo(odn, NewsContentActivity::class.java)
        AppRunner.waitUntil("the ODN article") { page(odnReader).contains("金價今日回落至每盎司2161美元。") }
    }

    @Test
    fun ipoAndSectorSectionsListTheirServedNewsWithinTheDayLimit() {
        val home = AppRunner.home()
        val ipo = Ui.section(home, 204)
        Ui.showsAll(ipo, "例子科技下周招股")
        // Waits a second, so an older article that was going to show would have appeared before
        // its absence is checked.
        AppRunner.settle(1000)
        // The article ten days before the server's date is past the tag's dayLimit of 3.
        assertFalse(Ui.texts(ipo).contains("舊股招股回顧"))

        val sector = Ui.section(home, 203)
        Ui.showsAll(sector, "匯控去年盈利增長 股價升1.3%")
        val shown = listOf("長和公布末期息", "港交所成交額回升至千億", "騰訊宣布回購股份", "匯控去年盈利增長 股價升1.3%")
        // These four titles appear in this order before a sector is chosen.
        assertEquals(shown, Ui.texts(sector).filter { it in shown })
        // Choosing a sector in the sector dialog lists that sector's news.
        sector.findViewById<View>(R.id.spinnerContainer).performClick()
        // The sector choices are in an AlertDialog, so the tap is made on its window's decor view.
        Ui.tapText(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, "科技")
        // An exact list, so the earlier titles must be replaced by the chosen sector's news, not
        // kept alongside it.
        AppRunner.waitUntil("the sector's news") { Ui.texts(sector).filter { it in shown } == listOf("騰訊宣布回購股份") }
    }

    @Test
    fun shareInTheReaderOpensFacebooksDialogAndSendsTheLinkWithTheServedSuffix() {
        // The system starts the manifest's providers and grants its INTERNET permission; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.zentetec.on.FacebookInitProvider")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        val section = Ui.section(AppRunner.home(), 201)
        Ui.tapText(section, "長和公布末期息")
        val reader = AppRunner.followTo(section, NewsContentActivity::class.java)
        AppRunner.waitUntil("the article") { page(reader).any { it.startsWith("長和(00001)公布末期股息") } }
        // Drains every activity started since the last call and stops at null. Each call empties
        // the queue, so the two checks below see separate starts.
        fun started() = generateSequence { shadowOf(reader).nextStartedActivity }.toList()
        // btn_Share is in the article's page, while btn_share below is the reader's own button.
        reader.getCurrentFragment().requireView().findViewById<View>(R.id.btn_Share).performClick()
        assertTrue(started().any { it.component?.className == FacebookActivity::class.java.name })

        reader.findViewById<View>(R.id.btn_share).performClick()
        var chooser: Intent? = null
        // The chooser can arrive later, once the served suffix is in, so started activities are
        // polled; chooser is set inside the lambda.
        AppRunner.waitUntil("the share") { chooser = started().firstOrNull { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        // The shared text is the EXTRA_TEXT of the intent wrapped in the chooser.
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is the assertion's message, so a failure prints it.
        assertTrue(text, text.contains("http") && text.contains("財經台"))
    }

    @Test
    fun anArticlesVideoPlaysTheServedVideoInTheReader() {
        val section = Ui.section(AppRunner.home(), 203)
        Ui.tapText(section, "騰訊宣布回購股份")
        val reader = AppRunner.followTo(section, NewsContentActivity::class.java)
        // a tap on the article's video row plays it there: the in-stream ad's turn first, then the article's player
        fun thumbnail() = reader.getCurrentFragment().requireView().findViewById<View>(R.id.videoThumbnail)
        // Waits for the current page to have its video row.
        AppRunner.waitUntil("the video row") { page(reader); thumbnail() != null }
        thumbnail().performClick()
        // Looks for the CusPlayerView of an OntvPlayerFragment under any ContentVideoFragment. It
        // returns null until such a player view exists.
        fun player() = reader.supportFragmentManager.fragments.filterIsInstance<ContentVideoFragment>()
            .mapNotNull { (it.playerFragment as? OntvPlayerFragment)?.view?.findViewById<CusPlayerView>(R.id.videoView) }.firstOrNull()
        AppRunner.waitUntil("the article's video to play") {
            // Both states are needed: ready alone would also match a paused player.
            player()?.player?.let { it.playbackState == Player.STATE_READY && it.isPlaying } == true
        }
        // the address that the list's video data (hk/bkn/video) gives it
        val uri = player()!!.player.currentMediaItem!!.playbackProperties!!.uri.toString()
        // startsWith, so parameters added after the served path still pass.
        assertTrue(uri, uri.startsWith(AppRunner.server.baseUrl() + "Video/Video/mp4@20240315@1710480000_n2_ipad.mp4.mp4"))
    }

    @Test
    fun theReaderOpenedWithoutATypeShowsOnePage() {
        // The intent carries no extras, so the reader has no type or list to page through.
        val reader = AppRunner.start(Intent(AppRunner.home(), NewsContentActivity::class.java)) as NewsContentActivity
        AppRunner.waitUntil("the page") { page(reader).contains("範例財經 特別新聞消息") }
        // Exactly one page, not an empty pager.
        assertEquals(1, reader.findViewById<ViewPager>(R.id.vPager).adapter!!.count)
    }

    @Test
    fun anArticleServedAsAnEmptyArrayShowsItsListTitleInTheReader() = AppRunner.serving(
        "cnt/utf8/content/20240315/article/N240315004.js", "[]") {
        val section = Ui.section(AppRunner.home(), 201)
        Ui.tapText(section, "長和公布末期息")
        val reader = AppRunner.followTo(section, NewsContentActivity::class.java)
        AppRunner.waitUntil("the article's title") { page(reader).contains("長和公布末期息") }
        // The served body never shows.
        assertFalse(page(reader).any { it.startsWith("長和(00001)公布末期股息") })
    }

    @Test
    fun anOdnArticleWithoutItsArticleElementShowsItsListTitleInTheReader() = AppRunner.serving(
        "odntsn/xml/articles/finance/20240315/odn240315002.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ERROR>not found</ERROR>") {
        val odn = Ui.section(AppRunner.home(), 202)
        Ui.tapText(odn, "金價回落")
        val reader = AppRunner.followTo(odn, NewsContentActivity::class.java)
        AppRunner.waitUntil("the ODN article's title") { page(reader).contains("金價回落") }
        assertFalse(page(reader).contains("金價今日回落至每盎司2161美元。"))
    }

    /** The sector news section opened on the sector [uuid], as a sector's link opens it. */
    private fun sectorNews(uuid: String) = Ui.section(AppRunner.home(), 203) { putExtra("uuid", uuid) }

    @Test
    fun aSectorsNewsShowsWhenItsNextPageCannotBeLoaded() =
        // the served first page reports a next page, which the server doesn't have
        AppRunner.serving("UTF8/sectors/S02/articleList_1.js", { it.replace("\"hasNextPage\":false", "\"hasNextPage\":true") }) {
            // The first page's news still shows although loading the next page fails.
            Ui.waitForText(sectorNews("S02"), "騰訊宣布回購股份")
        }

    @Test
    fun ipoNewsShowsItsFirstPageWhenTheNextCannotBeLoaded() =
        // the served first page, all within the day limit, reports a next page, which the server doesn't have
        AppRunner.serving("hk/bkn/cnt/finance/event_4028810746381ccb014647de13ad6139_1.js",
            { it.replace("\"hasNextPage\":false", "\"hasNextPage\":true").replace("2024-03-05", "2024-03-14") }) {
            Ui.waitForText(Ui.section(AppRunner.home(), 204), "例子科技下周招股")
        }

    @Test
    fun peersOpenFromASectorsNewsWhileTheSectorListIsNotLoaded() = AppRunner.serving("UTF8/sectors/sectorList.js", "") {
        val sector = sectorNews("S02")
        sector.findViewById<View>(R.id.btnPeer).performClick()
        // The peers list loads even though the sector list never did.
        Ui.waitForText(sector, "騰訊控股")
    }
}
