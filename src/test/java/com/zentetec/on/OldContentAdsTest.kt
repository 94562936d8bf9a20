package com.zentetec.on

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The content screens and bundled ad SDK code of other versions of the app, each opened from its intent through the manifest. */
class OldContentAdsTest : AppTest() {
    private val base get() = AppRunner.server.baseUrl()

    private fun open(name: String, extras: Intent.() -> Unit = {}): Activity {
        AppRunner.server
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(context, name).apply(extras)
        assertNotNull("$name is in the manifest", context.packageManager.resolveActivity(intent, 0))
        return AppRunner.start(intent).also { AppRunner.settle(500) }
    }

    private fun shown(a: Activity) = AppRunner.texts(a.window.decorView)

    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()

    /** The HTML that the screen's web views were given. */
    private fun pages(a: Activity) = webViews(a.window.decorView).mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data }

    @Test
    fun newsListShowsServedRowsAndBanner() {
        val list = open("m18NewSection.cNewsListForm") { putExtra("section", 2) }
        AppRunner.waitUntil("the served rows") { "貼士：港交所候回吐吸納" in shown(list) }
        assertTrue("2024-03-15 10:30" in shown(list))
        AppRunner.waitUntil("the zone 252 house banner") { pages(list).any { "House bottom banner" in it } }
    }

    @Test
    fun singleContentShowsServedArticle() {
        val article = open("m18NewSection.cSingleContentTemplate") {
            putExtra("section", 2); putExtra("url", base + "brknews/xml/m18-lit/cnt_202403151030.xml")
        }
        AppRunner.waitUntil("the article") { "貼士：港交所候回吐吸納" in shown(article) }
        assertTrue(shown(article).any { it.startsWith("港交所今早高開後回軟") })
    }

    @Test
    fun contentRevampShowsServedArticle() {
        val article = open("revamp.cM18ContentRevamp") {
            putExtra("sectionTitle", "股民速訊"); putExtra("bknlist", arrayOf(base + "cnt/utf8/content/20240315/article/N240315001.js"))
        }
        AppRunner.waitUntil("the article") { "匯控去年盈利增長 股價升1.3%" in shown(article) }
        assertTrue("2024-03-15 09:35:00" in shown(article))
    }

    @Test
    fun testFuncShowsZoneHouseAd() {
        val a = open("com.zentetec.on.testFunc.TestFuncActivity")
        AppRunner.waitUntil("the zone 254 house ad") { pages(a).count { "Test house ad" in it } == 2 }
    }

    @Test
    fun transpageShowsAdAndClosesAfterTargetDelay() {
        val a = open("com.zentetec.openx.ad.TranspageActivity") { putExtra("contentString", "<div>Full page ad</div>"); putExtra("adTarget", "tp:3") }
        assertTrue(pages(a).single().contains("<div>Full page ad</div>"))
        AppRunner.waitUntil("the auto close") { a.isFinishing }
    }

    @Test
    fun racingVideoPlayerPlaysGivenVideo() {
        val a = open("com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy") { putExtra("videoUrl", base + "video/itvc/pre1.mp4") }
        assertEquals(base + "video/itvc/pre1.mp4", shadowOf(a.findViewById<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun lorveraActivitiesOpen() {
        assertFalse(open("com.lorvera.sdk.core.activity.LorveraActivity").isFinishing)
        val browser = open("com.lorvera.sdk.inapp.activity.LorveraBrowserActivity") { putExtra("lorveraBrowserLoadUrl", base + "ad/landing.html") }
        assertEquals(base + "ad/landing.html", shadowOf(webViews(browser.window.decorView).single()).lastLoadedUrl)
        val player = open("com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity") { putExtra("videoURL", base + "video/itvc/pre1.mp4") }
        assertFalse(player.isFinishing)
    }

    @Test
    fun mediationAdaptersLoad() {
        val context = RuntimeEnvironment.getApplication()
        var initialized = false
        com.smaato.sdk.adapters.admob.SMAAdMobAdapter().initialize(context, { initialized = true }, emptyList())
        assertTrue(initialized)
        var banner: MediationBannerAd? = null
        val config = MediationBannerAdConfiguration(context, Bundle().apply { putString("pubid", "unit1") }, Bundle(), 0, AdSize.BANNER)
        com.pelvarix.mediation.PelvarixAdapter().loadBannerAd(config, object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
            override fun onSuccess(ad: MediationBannerAd) = null.also { banner = ad }
            override fun onFailure(e: AdError) = fail("banner failed: $e")
        })
        AppRunner.waitUntil("the banner") { banner != null }
        assertEquals(listOf("Ad"), AppRunner.texts(banner!!.view))
    }
}
