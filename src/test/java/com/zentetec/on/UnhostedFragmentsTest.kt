package com.zentetec.on

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.zentetec.on.Sectors.SectorsUpFragment
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.customComponent.BaseViewPager
import com.zentetec.on.dailyBalanceValue.DailyBalanceValueFragment
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.sectorchange.SectorChangeAllFragment
import com.zentetec.on.sectornews.AllSectorNewsFragment
import com.zentetec.on.sectornews.SectorOverviewFragment
import com.zentetec.on.ui.fragment.ContentPagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Fragments of other versions that no screen of this one hosts, each in a plain host as its own code expects. */
class UnhostedFragmentsTest : AppTest() {
    /** A plain support-library host; these pages read their host's intent extras, so it has some unless a case gives none. */
    private fun host(intent: Intent = Intent().putExtra("sectionTitle", "板塊")): FragmentActivity = AppRunner.server.let {
        Robolectric.buildActivity(FragmentActivity::class.java, intent).setup().get()
    }

    private fun FragmentActivity.show(f: Fragment, text: String) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, f).commitNow()
        Ui.waitForText(this, text)
    }

    private fun <T : Fragment> T.sortedBy(type: String) = apply { arguments!!.putString("sort_type", type) }

    @Test
    @Config(shadows = [FrameworkTabHost::class, FrameworkTabSpec::class])
    fun sectorFragments() {
        val a = host()
        a.show(SectorChangeAllFragment.newInstance(0).sortedBy("turnover"), "最後更新：2024/03/15 16:08")
        Ui.waitForText(a, "科技")
        a.show(SectorOverviewFragment.newInstance(0), "金融")
        a.show(AllSectorNewsFragment.newInstance(0), "港交所成交額回升至千億")
        // The sectors' tab page casts its host to the stock list screen
        val list = AppRunner.open("com.zentetec.on.UI.CStockListForm") { putExtra("section", 15); putExtra("sectionTitle", "板塊") } as FragmentActivity
        val up = SectorsUpFragment()
        list.supportFragmentManager.beginTransaction().add(android.R.id.content, up).commitNow()
        assertEquals(listOf("板塊"), AppRunner.texts(up.view!!))
    }

    @Test
    fun dailyBalanceValue() {
        host().show(DailyBalanceValueFragment.newInstance(0).sortedBy("hk_stock_sh"), "94.00")
    }

    @Test
    fun withoutHostExtras() {
        // A host with no extras: the pages take the stock from the app's current stock info
        val a = host(Intent())
        a.show(SectorChangeAllFragment.newInstance(0).sortedBy("turnover"), "科技")
        a.show(SectorOverviewFragment.newInstance(0), "金融")
        a.show(DailyBalanceValueFragment.newInstance(0).sortedBy("hk_stock_sh"), "94.00")
    }

    @Test
    fun contentPager() {
        // Its pages are the article reader's pages, which use the reader's font size bar: it opens in the reader
        val home = AppRunner.home()
        val reader = AppRunner.start(Intent(home, NewsContentActivity::class.java).putExtra("type", "push").putExtra("pid", "p240315005"))
            as androidx.fragment.app.FragmentActivity
        val f = ContentPagerFragment().apply {
            arguments = Bundle().apply { putInt("position", 1); putSerializable("dataList", arrayListOf(NewsList(), NewsList())) }
        }
        reader.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        val pager = f.requireView().findViewById<BaseViewPager>(R.id.vPage)
        AppRunner.waitUntil("its page") { Ui.layOut(reader); AppRunner.texts(pager).isNotEmpty() }
        assertTrue(pager.adapter!!.count == 2 && pager.currentItem == 1)
    }
}
