/*
 * Opens old content screens and the Lorvera and Pelvarix ad code by class name through
 * AppRunner.open. It then checks what they show or start through Robolectric's shadows of web
 * views, media players and started intents. webViews and pages pull the HTML and URLs out of any
 * screen. lorveraPopup rebuilds the SDK state a popup screen expects before sending its intent,
 * and playsOnItsSurface hands a player screen the surface it waits for. clickThrough points
 * http.proxyPort at a local redirecting server for one click and restores the previous value in
 * finally, whether or not the click succeeds.
 */
package com.zentetec.on

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.gson.Gson
import com.lorvera.sdk.core.activity.LorveraPopupActivity
import com.lorvera.sdk.core.controller.LorveraController
import com.lorvera.sdk.core.view.LorveraBannerView
import com.lorvera.sdk.core.view.util.LorveraBannerWebViewMaker
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker
import com.lorvera.sdk.manager.LorveraManager
import com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal.LorveraModalResponse
import com.lorvera.sdk.utilities.LorveraUtil
import com.lorvera.sdk.video.activity.LorveraVideoAdsActivity
import com.pelvarix.mediation.PelvarixAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.zentetec.on.AppRunner.open
import com.zentetec.on.AppRunner.shown
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLEncoder

/** The content screens and bundled ad SDK code of other versions of the app, each opened from its intent through the manifest. */
class OldContentAdsTest : AppTest() {
    /**
     * A getter, so every use reads the current server's base URL.
     */
    private val base get() = AppRunner.server.baseUrl()

    /**
     * Collects depth-first; a WebView matches the first test, so its own children are never
     * searched.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()

    /** The HTML that the screen's web views were given. */
    private fun pages(a: Activity) = webViews(a.window.decorView).mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data }

    @Test
    fun newsListShowsServedRowsAndBanner() {
        // open resolves the screen from its class name, and the block fills its intent before it
        // starts.
        val list = open("m18NewSection.cNewsListForm") { putExtra("section", 2) }
        AppRunner.waitUntil("the served rows") { "貼士：港交所候回吐吸納" in shown(list) }
        assertTrue("2024-03-15 10:30" in shown(list))
        // The banner arrives after the rows, so it gets a wait of its own.
        AppRunner.waitUntil("the zone 252 house banner") { pages(list).any { "House bottom banner" in it } }
    }

    @Test
    fun singleContentShowsServedArticle() {
        val article = open("m18NewSection.cSingleContentTemplate") {
            // The article address points at a served XML file.
            putExtra("section", 2); putExtra("url", base + "brknews/xml/m18-lit/cnt_202403151030.xml")
        }
        AppRunner.waitUntil("the article") { "貼士：港交所候回吐吸納" in shown(article) }
        assertTrue(shown(article).any { it.startsWith("港交所今早高開後回軟") })
    }

    @Test
    fun contentRevampShowsServedArticle() {
        val article = open("revamp.cM18ContentRevamp") {
            // bknlist is a String array of article addresses, here only one.
            putExtra("sectionTitle", "股民速訊"); putExtra("bknlist", arrayOf(base + "cnt/utf8/content/20240315/article/N240315001.js"))
        }
        AppRunner.waitUntil("the article") { "匯控去年盈利增長 股價升1.3%" in shown(article) }
        assertTrue("2024-03-15 09:35:00" in shown(article))
    }

    @Test
    fun testFuncShowsZoneHouseAd() {
        val a = open("com.zentetec.on.testFunc.TestFuncActivity")
        // Exactly two of the screen's web views carry the house ad's HTML.
        AppRunner.waitUntil("the zone 254 house ad") { pages(a).count { "Test house ad" in it } == 2 }
    }

    @Test
    fun transpageShowsAdAndClosesAfterTargetDelay() {
        val a = open("com.zentetec.openx.ad.TranspageActivity") { putExtra("contentString", "<div>Full page ad</div>"); putExtra("adTarget", "tp:3") }
        // The screen has a single web view, and it was given contentString as its HTML.
        assertTrue(pages(a).single().contains("<div>Full page ad</div>"))
        // The auto-close is asynchronous, so finishing is polled.
        AppRunner.waitUntil("the auto close") { a.isFinishing }
    }

    @Test
    fun transpageHandsThePageVideoToThePlayer() {
        val a = open("com.zentetec.openx.ad.TranspageActivity") { putExtra("contentString", "<video><source type='video/mp4' src='v.mp4'></video>"); putExtra("adTarget", "tp:3") }
        val page = webViews(a.window.decorView).single()
        // the page's injected player script navigates to the player scheme when its video is played
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "callplayer://" + base + "video/itvc/pre1.mp4")
        val player = shadowOf(a).nextStartedActivity
        // The class name is spelled as the screen is declared.
        assertEquals("com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy", player.component!!.className)
        assertEquals(base + "video/itvc/pre1.mp4", player.getStringExtra("videoUrl"))
    }

    @Test
    fun racingVideoPlayerPlaysGivenVideo() {
        val a = open("com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy") { putExtra("videoUrl", base + "video/itvc/pre1.mp4") }
        // The VideoView was handed the videoUrl extra.
        assertEquals(base + "video/itvc/pre1.mp4", shadowOf(a.findViewById<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun lorveraBrowserAndPlayerShowTheirInput() {
        val browser = open("com.lorvera.sdk.inapp.activity.LorveraBrowserActivity") { putExtra("lorveraBrowserLoadUrl", base + "ad/landing.html") }
        // The browser's single web view loaded the given URL.
        assertEquals(base + "ad/landing.html", shadowOf(webViews(browser.window.decorView).single()).lastLoadedUrl)
        val video = base + "video/itvc/pre1.mp4"
        playsOnItsSurface(video) { open("com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity") { putExtra("videoURL", video) } }
    }

    /** Opens a Lorvera player screen with [opening] and checks that it plays [video] once its view has a surface. */
    private fun playsOnItsSurface(video: String, opening: () -> Activity): Activity {
        // Registers the address so the shadow player can prepare it: 5000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: MediaPlayer? = null
        // Keeps the MediaPlayer the screen creates, so its data source and play state can be
        // checked afterwards.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val a = opening()
        // The platform hands the player view its surface when it first draws it.
        a.findViewById<TextureView>(R.id.lorvera_video_activity_texture_view).run { surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 720) }
        // Gives preparing and starting time to run before the checks.
        AppRunner.settle(200)
        assertEquals(DataSource.toDataSource(video), shadowOf(player!!).dataSource)
        assertTrue(player!!.isPlaying)
        return a
    }

    /**
     * Opens Lorvera's popup screen [name] as LorveraController does once the served ad at [path] is loaded (the SDK
     * started, its gson reading of the reply, the popup web view made from it, then the intent).
     */
    private fun lorveraPopup(name: String, path: String): Activity {
        // Reads the served JSON with Gson into the same response type the SDK uses and keeps its
        // modal.
        val modal = Gson().fromJson(URL(base + path).readText(), LorveraModalResponse::class.java).modal
        // LorveraManager is started on this host screen before any controller is made.
        val host = open("com.lorvera.sdk.core.activity.LorveraActivity").also { LorveraManager.start(it) }
        val controller = LorveraController(null, host, "on", "popup1", false, false)
        // The popup web view is built from the modal before the intent below is sent, following
        // the order the class comment gives.
        LorveraPopupWebViewMaker.createPopupWebView(controller, host, "popup1", modal,
            LorveraUtil.getScreenWidth(host), LorveraUtil.getScreenHeight(host), controller, controller, false)
        return open(name) {
            // The same ad code and modal as the web view built above.
            putExtra("lorvera_popup_starting_mode_key", 1); putExtra("lorvera_popup_ad_code_key", "popup1")
            putExtra("lorvera_popup_lorvera_bean_key", modal); putExtra("lorvera_popup_landscape", false)
        }
    }

    @Test
    fun lorveraPopupShowsServedCreativeAndClose() {
        val a = lorveraPopup("com.lorvera.sdk.core.activity.LorveraPopupActivity", "lorvera/popup.json") as LorveraPopupActivity
        assertEquals(base + "lorvera/creative.html", shadowOf(webViews(a.window.decorView).single()).lastLoadedUrl)
        // The close button becomes visible later, so it is polled.
        AppRunner.waitUntil("the close button") { a.mCloseButton.visibility == View.VISIBLE }
    }

    /**
     * Has the creative on [page] of [a] open a click link of Lorvera's tracker, which answers, as the tracker does, with
     * a redirect to [location] (in place of the stand-in server while it runs), and returns the address that [a] then
     * hands to the browser.
     */
    private fun clickThrough(a: Activity, page: WebView, location: String): String? {
        // Port 0 lets the system pick a free port. Every request gets a 302 to location, and the
        // -1 length means no body is sent.
        val tracker = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        tracker.createContext("/") { it.responseHeaders.add("Location", location); it.sendResponseHeaders(302, -1); it.close() }
        tracker.start()
        // Keeps the previous proxy port so finally can put it back.
        val server = System.getProperty("http.proxyPort")
        // Routes plain http requests through the tracker, so the click link's host never has to
        // exist.
        System.setProperty("http.proxyPort", tracker.address.port.toString())
        try {
            // the creative's mraid.open() of its click link
            val click = "http://trk.adtracker.example/api/v1/rd?id=101"
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "mraid://open?url=" + URLEncoder.encode(click, "UTF-8"))
            var view: Intent? = null
            AppRunner.waitUntil("the browser") {
                // Keeps the first ACTION_VIEW found; each poll drains the activities started since
                // the last one.
                view = view ?: generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                view != null
            }
            // Compared exactly by the callers, so the %2F and + in the landing query must reach
            // the browser unchanged.
            return view!!.dataString
        } finally {
            System.setProperty("http.proxyPort", server)
            tracker.stop(0)
        }
    }

    @Test
    fun lorveraPopupOpensTheLandingPageOfItsClickLinkAsServed() {
        val a = lorveraPopup("com.lorvera.sdk.core.activity.LorveraPopupActivity", "lorvera/popup.json")
        // a landing page whose query holds an escaped slash and a plus sign
        val landing = base + "ad/landing.html?from=popup%2F101&q=a+b"
        // The popup's single web view is the creative that makes the click.
        assertEquals(landing, clickThrough(a, webViews(a.window.decorView).single(), landing))
    }

    @Test
    fun lorveraBannerOpensTheLandingPageOfItsClickLinkAsServed() {
        val host = open("com.lorvera.sdk.core.activity.LorveraActivity").also { LorveraManager.start(it) }
        val modal = Gson().fromJson(URL(base + "lorvera/popup.json").readText(), LorveraModalResponse::class.java).modal
        val width = LorveraUtil.getScreenWidth(host)
        // the banner's controller, once its ad is in, builds the ad's web view over its banner
        val controller = LorveraController(null, host, "screen", "on", width.toFloat(), LorveraUtil.getScreenHeight(host).toFloat(), false)
        val banner = LorveraBannerWebViewMaker.create(controller.lorveraView, controller, host, "on", modal, width, controller) as LorveraBannerView
        // Attaches the built banner to the controller, as the controller does once its ad is in.
        controller.didLorveraBannerViewCreated(banner)
        val landing = base + "ad/landing.html?from=banner%2F101&q=a+b"
        // The banner's own web views are searched, not the host's whole window.
        assertEquals(landing, clickThrough(host, webViews(banner).single(), landing))
    }

    @Test
    fun lorveraVideoAdPlaysServedVideo() {
        val a = playsOnItsSurface(base + "video/itvc/pre1.mp4") {
            lorveraPopup("com.lorvera.sdk.video.activity.LorveraVideoAdsActivity", "lorvera/video.json")
        } as LorveraVideoAdsActivity
        // The video ad also shows the served creative in its single web view.
        assertEquals(base + "lorvera/creative.html", shadowOf(webViews(a.window.decorView).single()).lastLoadedUrl)
        AppRunner.waitUntil("the close button") { a.mCloseButton.visibility == View.VISIBLE }
    }

    @Test
    fun lorveraVideoAdShowsItsVideoAboveTheServedCreative() {
        val a = playsOnItsSurface(base + "video/itvc/pre1.mp4") {
            lorveraPopup("com.lorvera.sdk.video.activity.LorveraVideoAdsActivity", "lorvera/video.json")
        }
        // laid out on the device's screen
        val screen = a.resources.displayMetrics
        // Lays the screen out at the display's size, so view positions are real and not zero.
        Ui.layOut(a, screen.widthPixels, screen.heightPixels)
        val video = a.findViewById<View>(R.id.lorvera_video_activity_video_frame_layout)
        // the served creative is set at the bottom of the screen, as high as its layout asks
        val creative = webViews(a.window.decorView).single()
        // Parent height minus the creative's set height gives its top edge. For example, with a
        // 1920 px parent and a 300 px creative, the top is 1620, so the video must end at or above
        // 1620.
        val creativeTop = (creative.parent as View).height - creative.layoutParams.height
        assertTrue("video ${video.top}..${video.bottom}, creative from $creativeTop", video.height > 0 && video.bottom <= creativeTop)
    }

    @Test
    fun lorveraBannerOfAFragmentJoinsTheBannerOfItsScreen() {
        val host = open("com.lorvera.sdk.core.activity.LorveraActivity").also { LorveraManager.start(it) }
        // The screen's own banner is asked for first.
        assertNotNull(LorveraManager.getBanner(host, null, LorveraManager.getScreenWidth(host), "screen", "on"))
        // a part of the same screen asks for its own banner
        val part = android.app.Fragment().also { host.fragmentManager.beginTransaction().add(it, "part").commitNow() }
        // The fragment's request is answered too, rather than refused because the screen already
        // has a banner.
        assertNotNull(LorveraManager.getBanner(part, null, LorveraManager.getScreenWidth(host), "part", "on"))
    }

    @Test
    fun vponMediationAdapterLoadsABannerOfTheAskedSizeForItsUnit() {
        val context = RuntimeEnvironment.getApplication()
        // Runs the adapter with the given server Bundle and waits until either callback has stored
        // its result.
        fun load(server: Bundle): Any {
            var result: Any? = null
            PelvarixAdapter().loadBannerAd(MediationBannerAdConfiguration(context, server, Bundle(), 0, AdSize.MEDIUM_RECTANGLE),
                object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
                    // onSuccess must return a callback; this stores the ad and returns null.
                    override fun onSuccess(ad: MediationBannerAd) = null.also { result = ad }
                    override fun onFailure(e: AdError) { result = e }
                })
            AppRunner.waitUntil("the banner") { result != null }
            return result!!
        }
        // the unit from "pubid"; AdMob's medium rectangle asked of Vpon as its 300 x 250 dp IAB_MRECT
        val ad = (load(Bundle().apply { putString("pubid", "unit1") }) as MediationBannerAd).view as ViewGroup
        // Divides by the density to turn pixels back into dp. At density 2.0, for example, 600 by
        // 500 px gives 300 by 250.
        val d = context.resources.displayMetrics.density
        assertEquals(listOf(300, 250), ad.getChildAt(0).layoutParams.run { listOf(width, height) }.map { Math.round(it / d) })
        // without a unit the request is refused
        assertEquals(AdRequest.ERROR_CODE_INVALID_REQUEST, (load(Bundle()) as AdError).code)
    }
}
