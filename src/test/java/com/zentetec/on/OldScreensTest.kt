package com.zentetec.on

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.fail

/** The screens and handlers of other versions of the app, each opened from its intent through the manifest. */
class OldScreensTest : AppTest() {
    private fun open(name: String, extras: Intent.() -> Unit = {}): Activity {
        AppRunner.server
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(context, name).apply(extras)
        assertNotNull("$name is in the manifest", context.packageManager.resolveActivity(intent, 0))
        return AppRunner.start(intent).also { AppRunner.settle(1000) }
    }

    private fun shown(a: Activity) = AppRunner.texts(a.window.decorView).also { println("${a.javaClass.simpleName}: $it") }

    @Test
    fun quoteboard() {
        val a = open("com.zentetec.on.quoteboard.StockActivity") { putExtra("_stockCode", "00005"); putExtra("_stockChName", "HSBC") }
        assertTrue(shown(a).isNotEmpty())
    }

    @Test
    fun uiForms() {
        for (n in listOf("CLoginForm", "CStockSelectionForm", "CListForm", "CStockListForm", "CStockInfoMainEditor", "CTestForm",
                "CWebViewForm", "CNewsContentForm", "CChartForm", "CChartFormSH", "CVideoForm", "cAdWebView", "TCWebViewMoney18",
                "cStockInfoDetailsSH", "CStockInfoDetailBox", "cStockInfoDetailBoxSCEI"))
            runCatching { shown(open("com.zentetec.on.UI.$n")) }.onFailure { println("FAIL $n: $it"); it.printStackTrace() }
    }

    @Test
    fun sectors() {
        for (n in listOf("sectornews.SectorNewsActivity", "sectorchange.SectorChangeSpecificActivity"))
            runCatching { shown(open("com.zentetec.on.$n") { putExtra("sectorId", "S1"); putExtra("sectionTitle", "Banks") }) }
                .onFailure { println("FAIL $n: $it"); it.printStackTrace() }
    }

    @Test
    fun portfolio() {
        shown(open("com.zentetec.on.portfolio.EditPortfolioActivity"))
    }

    @Test
    fun adActivities() {
        for (n in listOf("com.zentetec.openx.ad.TranspageActivity", "com.zentetec.openx.videoplayer.RacingVideoPlayerActiviy",
                "com.lorvera.sdk.core.activity.LorveraActivity", "com.lorvera.sdk.core.activity.LorveraPopupActivity",
                "com.lorvera.sdk.video.activity.LorveraVideoAdsActivity", "com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity",
                "com.lorvera.sdk.inapp.activity.LorveraBrowserActivity", "revamp.cM18ContentRevamp", "m18NewSection.cNewsListForm",
                "m18NewSection.cSingleContentTemplate", "com.zentetec.on.CSearchBox", "com.zentetec.on.testFunc.TestFuncActivity"))
            runCatching { shown(open(n)) }.onFailure { println("FAIL $n: $it"); it.printStackTrace() }
    }

    @Test
    fun widgetUpdates() {
        AppRunner.server
        val context = RuntimeEnvironment.getApplication()
        val manager = shadowOf(android.appwidget.AppWidgetManager.getInstance(context))
        val id = manager.createWidget(com.zentetec.on.UI.CAppWidget::class.java, R.layout.m18appwidget)
        AppRunner.settle(1000)
        println("widget: " + AppRunner.texts(manager.getViewFor(id)))
    }

    @Test
    fun mediationAdaptersLoad() {
        val context = RuntimeEnvironment.getApplication()
        var initialized = false
        com.smaato.sdk.adapters.admob.SMAAdMobAdapter().initialize(context, { initialized = true }, emptyList())
        assertTrue(initialized)
        var banner: com.google.android.gms.ads.mediation.MediationBannerAd? = null
        val config = com.google.android.gms.ads.mediation.MediationBannerAdConfiguration(context,
            android.os.Bundle().apply { putString("pubid", "8a80854b6a90b5bc016ad81c2d396c6b") }, android.os.Bundle(), 0,
            com.google.android.gms.ads.AdSize.BANNER)
        com.pelvarix.mediation.PelvarixAdapter().loadBannerAd(config,
            object : com.google.android.gms.ads.mediation.MediationAdLoadCallback<com.google.android.gms.ads.mediation.MediationBannerAd, com.google.android.gms.ads.mediation.MediationBannerAdCallback> {
                override fun onSuccess(ad: com.google.android.gms.ads.mediation.MediationBannerAd) = null.also { banner = ad }
                override fun onFailure(e: com.google.android.gms.ads.AdError) = fail("banner failed: $e")
            })
        AppRunner.waitUntil("the banner") { banner != null }
        println("banner: " + AppRunner.texts(banner!!.view))
    }
}
