package com.zentetec.on

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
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

/** The screens and handlers of other versions of the app, each opened from its intent through the manifest. */
class OldScreensTest : AppTest() {
    private fun open(name: String, extras: Intent.() -> Unit = {}): Activity {
        AppRunner.server
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(context, name).apply(extras)
        assertNotNull("$name is in the manifest", context.packageManager.resolveActivity(intent, 0))
        return AppRunner.start(intent).also { AppRunner.settle(500) }
    }

    private fun shown(a: Activity) = AppRunner.texts(a.window.decorView)

    @Test
    fun uiForms() {
        val stock: Intent.() -> Unit = { putExtra("stockCode", "00005"); putExtra("stockChName", "HSBC"); putExtra("printidx", 0) }
        for (n in listOf("CChartForm", "CChartFormSH"))
            assertEquals(listOf("00005", "HSBC"), shown(open("com.zentetec.on.UI.$n", stock)).subList(1, 3))
        for ((n, text) in listOf("CStockSelectionForm" to "Select stocks", "CListForm" to "Refresh", "CStockInfoMainEditor" to "Edit",
                "CTestForm" to "Test", "CNewsContentForm" to "Title", "cAdWebView" to "關閉", "TCWebViewMoney18" to "關閉"))
            assertTrue(n, text in shown(open("com.zentetec.on.UI.$n", stock)))
        assertFalse(open("com.zentetec.on.UI.CWebViewForm") { putExtra("url", AppRunner.server.baseUrl() + "m18configV5.js") }.isFinishing)
    }

    @Test
    fun sectors() {
        val sector: Intent.() -> Unit = { putExtra("sectorId", "S1"); putExtra("sectionTitle", "Banks") }
        assertTrue("板塊新聞" in shown(open("com.zentetec.on.sectorchange.SectorChangeSpecificActivity", sector)))
        val news = open("com.zentetec.on.sectornews.SectorNewsActivity", sector) as android.support.v4.app.FragmentActivity
        assertEquals("S1", news.supportFragmentManager.fragments.single().arguments!!.getString("sector_uuid"))
    }

    @Test
    fun portfolioEditor() {
        assertTrue("Edit" in shown(open("com.zentetec.on.portfolio.EditPortfolioActivity")))
    }

    @Test
    fun oldContentAndAdActivities() {
        assertTrue("Refresh" in shown(open("m18NewSection.cNewsListForm") { putExtra("section", 0) }))
        assertTrue("Title" in shown(open("m18NewSection.cSingleContentTemplate")))
        assertTrue("類別" in shown(open("com.zentetec.on.CSearchBox")))
        for (n in listOf("revamp.cM18ContentRevamp", "com.zentetec.on.testFunc.TestFuncActivity", "com.zentetec.openx.ad.TranspageActivity",
                "com.lorvera.sdk.core.activity.LorveraActivity", "com.lorvera.sdk.inapp.activity.LorveraBrowserActivity",
                "com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy"))
            assertFalse(n, open(n) { putExtra("videoUrl", AppRunner.server.baseUrl() + "v.mp4") }.isFinishing)
    }

    @Test
    fun widgetUpdates() {
        val manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val id = manager.createWidget(com.zentetec.on.UI.CAppWidget::class.java, R.layout.m18appwidget)
        AppRunner.settle(500)
        assertTrue("Name" in AppRunner.texts(manager.getViewFor(id)))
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
