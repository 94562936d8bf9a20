/*
 * Robolectric tests that run the app's ad screens against AppRunner's local server and check both
 * what each screen shows and which request URLs reach that server. The tests can swap the server's
 * reply for an ad zone, and each swap stays in place only while the test that made it needs it.
 * Every test starts without AdLogHelper and WebLog instances left over from an earlier test,
 * because newAdLog clears them first. The tests find ad views by walking view trees with webViews,
 * and read what a WebView loaded or which activity was started from Robolectric shadows.
 */
package com.zentetec.on

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.activity.QuoteActivity
import com.zentetec.on.activity.VideoPlayerActivity
import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.adController.flipAd.FlipAdFragment
import com.zentetec.on.adController.itvc.ItvcCounter
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdListItem
import com.zentetec.on.adControllerWithKotlin.advert.OpxAdMultiTypeAdapter
import com.zentetec.on.adControllerWithKotlin.openX.AdLogHelper
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController
import com.zentetec.on.adControllerWithKotlin.transpage.HouseTranspageActivity
import com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController
import com.zentetec.on.adControllerWithKotlin.transpage.VideoTranspageActivity
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.CusPlayerView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.utilities.WebLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/**
 * Each test runs with the ServedWebView shadow in place.
 */
@Config(shadows = [ServedWebView::class])
class AdsTest : AppTest() {
    /**
     * Runs before each test and clears the static fields by reflection, so no test sees a log
     * helper left over from an earlier one.
     */
    @Before
    fun newAdLog() {
        // AdLogHelper and WebLog are process-wide singletons holding a WebView of the process that made them
        AdLogHelper::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        WebLog::class.java.getDeclaredField("_ins").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun homeBottomBannerShowsTheServedAdAndLogsItsImpression() {
        val home = AppRunner.home()
        val banner = home.findViewById<FrameLayout>(R.id.bottom_banner_ad)

        // home's ad_zone botm_banner 1806 is served with target "admob": the AdMob placeholder fills the slot
        AppRunner.waitUntil("the bottom banner") { "Ad" in AppRunner.texts(banner) }
        AppRunner.waitUntil("the banner's impression log") {
            AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=1806") }
        }
        // The "&" after the zone id keeps a longer id such as 18060 from matching the ad request.
        assertTrue(AppRunner.server.requests().any { it.contains("delivery/ax.php?zoneid=1806&") })
    }

    /** The home page with its news list first (the setting's other choice). */
    private fun homeWithNewsFirst(): MainActivity {
        // Written before home starts, so the home that starts next has the news-first order.
        SettingHolder(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).isMainPageReverse = false
        return AppRunner.home()
    }

    @Test
    fun homeListShowsTheServedLrecAtItsIndexAndLogsIt() {
        val home = homeWithNewsFirst()
        // The cast fails the test if the list holds any other adapter.
        val adapter = home.findViewById<RecyclerView>(R.id.fragmentMainRecyclerView).adapter as OpxAdMultiTypeAdapter

        // ad_zone mobile_lrec: zone 3234 at index 2, served with target "admob"
        AppRunner.waitUntil("the list ad") {
            // Both must hold: the adapter's third item is an ad item, and the ad view stored under
            // "zone:index", here "3234:2", shows the placeholder text.
            adapter.items.getOrNull(2) is OpxAdListItem &&
                adapter.adViewObjectMap["3234:2"]?.let { "Ad" in AppRunner.texts(it.adView) } == true
        }
        AppRunner.waitUntil("the list ad's impression log") {
            AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=3234") }
        }
    }

    /** Serves [ad] in the home list's zone 3234 while [block] runs. */
    private fun listAd(ad: String, block: () -> Unit) = AppRunner.serving("mobile/www/delivery/ax.php/zoneid=3234", ad, block)

    @Test
    fun homeListShowsAServedTextLinkAdsText() = listAd(
        // a text-link ad ("advert:tl"): its template is the text it shows
        "<ad><ad_id>323402</ad_id><zoneid>3234</zoneid><target>advert:tl</target><html></html>" +
            "<htmltemplate>Text link ad</htmltemplate><url></url><logUrl>{{BASE}}ad/log.php?zoneid=3234&amp;ad_id=323402</logUrl></ad>") {
        Ui.waitForText(homeWithNewsFirst(), "Text link ad")
    }

    @Test
    fun homeListShowsAServedNativeAdsTextWithAPercentSign() = listAd(
        // a native ad whose text holds a "%" that starts no escape
        "<ad><ad_id>323403</ad_id><zoneid>3234</zoneid><target>native</target><html></html>" +
            "<bannertext>Fund fees 50% off</bannertext><statustext>Sponsored</statustext><url></url>" +
            "<logUrl>{{BASE}}ad/log.php?zoneid=3234&amp;ad_id=323403</logUrl></ad>") {
        // The whole text, "50%" included, must show unchanged.
        Ui.waitForText(homeWithNewsFirst(), "Fund fees 50% off")
    }

    @Test
    fun homeListShowsAServedHouseAdThatHasNoLogUrl() = listAd(
        // a house creative whose reply has no logUrl
        "<ad><ad_id>323404</ad_id><zoneid>3234</zoneid><target>advert:250</target>" +
            "<html>&lt;div&gt;House list ad&lt;/div&gt;</html><htmltemplate></htmltemplate><url></url></ad>") {
        val home = homeWithNewsFirst()
        val adapter = home.findViewById<RecyclerView>(R.id.fragmentMainRecyclerView).adapter as OpxAdMultiTypeAdapter
        var web: WebView? = null
        AppRunner.waitUntil("the house ad") {
            // Each poll lays the home out again before it looks.
            Ui.layOut(home)
            // Looks through the ad view's WebViews for one whose last loadDataWithBaseURL holds
            // the creative's text. That text arrives entity-escaped in the reply's html element.
            web = adapter.adViewObjectMap["3234:2"]?.let { ad -> webViews(ad.adView)
                .firstOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("House list ad") == true } }
            web != null
        }
        // the ad's page asks for the device's location, and is refused
        var allowed: Boolean? = null
        // The prompt is raised directly on the chrome client, and the callback records what the
        // page was granted.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("http://127.0.0.1",
            GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        // Comparing with false also fails the test when the callback never ran and allowed stays
        // null.
        assertEquals(false, allowed)
    }

    @Test
    fun adLogQueueMovesOnOnceWhenALogOrAnImageOfItFailsToLoad() {
        // the flip ad and the older ad controllers send their log URLs through WebLog, one page at a time
        val log = WebLog.getInstance()
        // The private log WebView is read by reflection, so that its shadow's client and loaded
        // URLs can be reached.
        val view = WebLog::class.java.getDeclaredField("_logview").apply { isAccessible = true }.get(log) as WebView
        // the WebView's report of a failed load (API 23 and later)
        fun fail(url: String, mainFrame: Boolean) = shadowOf(view).webViewClient.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // Three log URLs of zone 3231 that differ only in ad_id: 323101, 323102 and 323103.
        val (first, second, third) = (1..3).map { AppRunner.server.baseUrl() + "ad/log.php?zoneid=3231&ad_id=32310$it" }
        // All three are queued before any load fails.
        listOf(first, second, third).forEach { log.takeLog(it) }

        // the first fails to load: the second loads, the third waits for it
        fail(first, true)
        assertEquals(second, shadowOf(view).lastLoadedUrl)
        // an image on the second's page fails: the second goes on loading
        fail(AppRunner.server.baseUrl() + "img/news/n2a.png", false)
        assertEquals(second, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun newsPagerShowsTheServedFlipAdAfterEachThirdArticle() {
        val home = AppRunner.home()
        // Tag 201 must be in the site map; the !! fails the test otherwise.
        val tag = SiteMapIns.findTagByID(201)!!
        // Opens the news pager at article position 2 of 5, with isMain false.
        val news = AppRunner.start(Intent(home, NewsContentActivity::class.java)
            .putExtra(home.getString(R.string.landing_data), tag).putExtra("menuTitle", tag.title)
            .putExtra("type", "news").putExtra("position", 2).putExtra("totalPage", 5).putExtra("isMain", false))
            as NewsContentActivity
        val pager = news.findViewById<ViewPager>(R.id.vPager)
        // flipAdSeparateNews 3: five articles take pages 0-2 and 4-5, the flip ad page 3
        assertEquals(6, pager.adapter!!.count)
        AppRunner.settle(500)
        // After half a second the page shown is still an article, so the ad doesn't take the
        // opening page.
        assertTrue(news.getCurrentFragment() !is FlipAdFragment)

        pager.currentItem = 3
        // tag 201's flip_ad zone 3231 is served as a house creative
        AppRunner.waitUntil("the flip ad") {
            val page = news.getCurrentFragment()
            // Passes only when the page at 3 is the flip ad and one of its WebViews has loaded the
            // house creative's text.
            page is FlipAdFragment && page.view?.let { webViews(it) }.orEmpty()
                .any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("House flip ad") == true }
        }
        // The ad request was made for zone 3231; the "&" rules out longer zone ids.
        assertTrue(AppRunner.server.requests().any { it.contains("delivery/ax.php?zoneid=3231&") })
        // its impression: the beacon in the creative
        assertTrue(AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=3231") })
    }

    /**
     * The WebView case comes first because a WebView is itself a ViewGroup, so its own children
     * are never searched.
     */
    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun videoShowsTheServedInStreamAdEveryOtherTimeAndLogsIt() {
        val home = AppRunner.home()
        // The in-stream counter is a static field. It is zeroed so that this test's first video
        // counts as the first load, whatever ran before.
        ItvcCounter::class.java.getDeclaredField("cntLoaded").apply { isAccessible = true }.setInt(null, 0)
        fun adRequests() = AppRunner.server.requests().count { it.contains("delivery/fc.php") && it.contains("3500") }
        val video = "video://" + AppRunner.server.baseUrl().removePrefix("http://") + "video/ontv/o1_ipad.mp4"
        // Requests made before this test's videos are left out of the counts.
        val before = adRequests()

        // ONTV's itvc zone 3500 is served as a pre-roll: its video plays, its impression is logged when the player is
        // ready and its "complete" tracking URL at the end
        App.instance.handleAdUrlRedirect(home, video)
        val first = AppRunner.followTo(home, VideoPlayerActivity::class.java)
        AppRunner.waitUntil("the in-stream ad's tracking log") {
            AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=3500&event=complete") }
        }
        assertTrue(AppRunner.server.requests().any { it.contains("video/itvc/pre1.mp4") })
        assertTrue(AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=3500&event=impression") })
        // Exactly one in-stream ad request is made for the first video.
        assertEquals(before + 1, adRequests())
        // The first player is closed before the second video starts.
        first.finish()

        // itvc_in_separate 1: the next video plays without an ad
        App.instance.handleAdUrlRedirect(home, video)
        AppRunner.followTo(home, VideoPlayerActivity::class.java)
        // Two seconds give a late ad request time to show up before the count is checked.
        AppRunner.settle(2000)
        assertEquals(before + 1, adRequests())
    }

    @Test
    fun launchAdShowsTheServedHouseAdOnceAndItsLinkOpens() {
        // the served app_launch zone 1768 is "tp:0" (no launch ad); here it is served the house creative of zone 1769
        val zone = "mobile/www/delivery/ax.php/zoneid=1768"
        // Zone 1769's reply is fetched from the server over HTTP and stored as zone 1768's, so the
        // launch zone carries a house creative.
        AppRunner.server.put(zone, URL(AppRunner.server.baseUrl() + "mobile/www/delivery/ax.php?zoneid=1769").readText())
        try {
            // a later start: no user guide
            SettingHolder(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).run {
                // A later start without the user guide, so the launch goes on to the ad.
                isShowUserGuide = false; firstInstall = false
            }
            val launcher = AppRunner.launch()
            val page = AppRunner.followTo(launcher, HouseTranspageActivity::class.java)
            val web = page.findViewById<WebView>(R.id.adWebView)
            // The creative reached the ad page's WebView through loadDataWithBaseURL.
            assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("House launch ad"))
            assertTrue(AppRunner.server.requests().any { it.contains("delivery/ax.php?zoneid=1768&") })
            AppRunner.waitUntil("the launch ad's impression") {
                AppRunner.server.requests().any { it.contains("ad/log.php?zoneid=1769") }
            }

            // while it is open the zone opens no second transpage
            OpxTranspageController(launcher, null).startLoadOpxData("1768", OpxAdController.AdType.TRANSPAGE)
            // The count reaches 2: the launch's request and this one.
            AppRunner.waitUntil("the second request") { AppRunner.server.requests().count { it.contains("ax.php?zoneid=1768&") } == 2 }
            AppRunner.settle(1000)
            // Even after a second, the launcher has started nothing new, so the open ad page keeps
            // a second one from opening.
            assertNull(shadowOf(launcher).nextStartedActivity)

            // a tap on the ad's link goes through handleAdUrlRedirect and closes the ad
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "stock://00005")
            assertEquals(QuoteActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
            AppRunner.settle(300)
            // 300 ms later the ad page is closing.
            assertTrue(page.isFinishing)
        } finally {
            // Putting null drops the swapped reply, even when an assertion above has failed.
            AppRunner.server.put(zone, null)
        }
    }

    @Test
    fun adLinksOpenWhatTheirSchemeSays() {
        val home = AppRunner.home()
        // a browser on the device
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        // Registers an activity that handles http and https VIEW intents, so web links have
        // something to open.
        shadowOf(home.packageManager).run {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https")
            })
        }
        fun open(url: String): Intent {
            // Every scheme below is handled, so handleAdUrlRedirect must return true; the intent
            // it started is then read back.
            assertTrue(App.instance.handleAdUrlRedirect(home, url))
            return shadowOf(home).nextStartedActivity
        }

        open("market://details?id=com.example").run {
            assertEquals(Intent.ACTION_VIEW, action)
            // A store link becomes a VIEW intent for the store's web page, with the same query.
            assertEquals("https://play.google.com/store/apps/details?id=com.example", dataString)
        }
        open("tel://21234567").run { assertEquals(Intent.ACTION_DIAL, action); assertEquals("tel://21234567", dataString) }
        open("stock://00700").run {
            assertEquals(QuoteActivity::class.java.name, component!!.className)
            assertEquals("00700", getStringExtra("stockCode"))
        }
        assertEquals("http://127.0.0.1/a", open("http://127.0.0.1/a").dataString)
        assertEquals("https://127.0.0.1/b", open("https://127.0.0.1/b").dataString)
        // The safari and webview schemes both become plain http links.
        assertEquals("http://127.0.0.1/a", open("safari://127.0.0.1/a").dataString)
        assertEquals("http://127.0.0.1/a", open("webview://127.0.0.1/a").dataString)
        // The -inhouse schemes open WebViewActivity and pass the http or https link as "link".
        open("http-inhouse://127.0.0.1/a").run {
            assertEquals(WebViewActivity::class.java.name, component!!.className)
            assertEquals("http://127.0.0.1/a", getStringExtra("link"))
        }
        assertEquals("https://127.0.0.1/b", open("https-inhouse://127.0.0.1/b").getStringExtra("link"))
        // video opens the app's player, with the http address as "videoUrl".
        open("video://127.0.0.1/v.mp4").run {
            assertEquals(VideoPlayerActivity::class.java.name, component!!.className)
            assertEquals("http://127.0.0.1/v.mp4", getStringExtra("videoUrl"))
        }
        // A scheme without a case of its own passes through unchanged as a VIEW intent.
        open("whatsapp://send?text=hi").run { assertEquals(Intent.ACTION_VIEW, action); assertEquals("whatsapp://send?text=hi", dataString) }
    }

    /**
     * Serves the app_launch zone 1768 a video ad ("vi:" target), whose XML part holds the video and its trackers, and
     * runs [block] on the VideoTranspageActivity that a later start (no user guide) opens for it.
     */
    private fun videoLaunchAd(block: (Activity) -> Unit) {
        // Each tracker's tag names its event, as in
        // <start>{{BASE}}ad/log.php?zoneid=1768&event=start</start>.
        val xml = "<video><src>{{BASE}}video/itvc/pre1.mp4</src><thumbnail>{{BASE}}img/news/n2a.png</thumbnail>" +
            listOf("start", "threesecond", "firstquartile", "midpoint", "thirdquartile", "complete", "clicktracker")
                .joinToString("") { "<$it>{{BASE}}ad/log.php?zoneid=1768&event=$it</$it>" } + "</video>"
        // The video XML and the page HTML are joined by the separator and entity-escaped so they
        // sit as text inside <html>. "&" is escaped first: if it were escaped after "<", the "&"
        // of each new "&lt;" would turn into "&amp;lt;".
        val html = "${xml}videointerstitialseparator<div>House video ad</div>".replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        AppRunner.serving("mobile/www/delivery/ax.php/zoneid=1768", "<ad><ad_id>176802</ad_id><zoneid>1768</zoneid><target>vi:504:180:r</target>" +
            "<html>$html</html><url>stock://00700</url><logUrl>{{BASE}}ad/log.php?zoneid=1768&amp;ad_id=176802</logUrl></ad>") {
            SettingHolder(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).run {
                isShowUserGuide = false; firstInstall = false
            }
            // A later launch, with the guide off, follows through to the video ad page.
            val page = AppRunner.followTo(AppRunner.launch(), VideoTranspageActivity::class.java)
            // The page is finished even when the block fails.
            try { block(page) } finally { page.finish() }
        }
    }

    @Test
    fun videoTranspageHandsThePageVideoToTheVideoPlayer() = videoLaunchAd { page ->
        val web = webViews(page.window.decorView).first()
        // the page's injected player script navigates to the player scheme when its video is played
        val video = AppRunner.server.baseUrl() + "video/itvc/pre1.mp4"
        // Stands in for the page script's navigation to the callplayer scheme with the video's
        // address.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "callplayer://$video")
        val player = shadowOf(page).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(video, player.getStringExtra("videoUrl"))
    }

    @Test
    fun launchZoneServedAsAVideoAdOpensTheVideoTranspageAndPlaysItsVideo() = videoLaunchAd { page ->
        fun player(v: View): CusPlayerView? = v as? CusPlayerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { player(g.getChildAt(it)) } }
        // The first CusPlayerView found depth first among the page's views.
        val video = player(page.window.decorView)!!
        // Waits until the player is ready and actually playing.
        AppRunner.waitUntil("the video ad to play") { video.player.let { it.playbackState == Player.STATE_READY && it.isPlaying } }
        // What it plays is the src from the ad's video XML, with {{BASE}} as the server's base
        // URL.
        assertEquals(AppRunner.server.baseUrl() + "video/itvc/pre1.mp4", video.player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // The complete tracker from the XML reaches the server.
        AppRunner.waitUntil("the video ad's complete tracker") { AppRunner.server.requests().any { it.contains("zoneid=1768&event=complete") } }
    }
}
