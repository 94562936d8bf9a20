package com.zentetec.on

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TabHost
import com.zentetec.on.portfolio.PortfolioFragment
import com.zentetec.on.portfolio.backup.PortfolioFragment_backup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.zentetec.on.Ui.showsAll

/**
 * The portfolio fragments of another version of the app, which no screen of this one hosts: each in a plain
 * host activity holding the views their code looks up in it (the toolbar and the portfolio container), with the
 * demo user's holdings (00005, 00700) in the app's store as that version left them.
 */
@Config(shadows = [FrameworkTabHost::class, FrameworkTabSpec::class])
class OldPortfolioTest : AppTest() {
    private fun host(fragment: Fragment): FragmentActivity {
        AppRunner.server
        val app = RuntimeEnvironment.getApplication() as com.zentetec.on.pubs.globalApp
        app.GetTextConvertor()   // as that version's screens did before their store is read
        app.getSharedPreferences("myPrefs", 0).edit().putString("USER_FAVORITE_STOCK",
            """[{"stockCode":"00005","stockHeldAmount":"400","stockAverageInPrice":"60.50"},
               {"stockCode":"00700","stockHeldAmount":"100","stockAverageInPrice":"300.00"}]""").commit()
        app.openFileOutput("userSettings.xml", 0).use {
            it.write("<userInfo><user><userName>demo@example.com</userName><userPID>100001</userPID></user></userInfo>".toByteArray())
        }
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        a.setContentView(LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(a).apply { id = R.id.toolbar })
            addView(FrameLayout(a).apply { id = R.id.portfolioFragmentContainer })
        })
        a.supportFragmentManager.beginTransaction().add(R.id.portfolioFragmentContainer, fragment).commitNow()
        return a
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun tabs(a: Activity) = a.findViewById<TabHost>(android.R.id.tabhost)

    /** The row at [position] of the list now shown, laid out. */
    private fun row(a: Activity, position: Int): View = Ui.layOut(a).let { a.findViewById<ListView>(R.id.lv_portfolio).getChildAt(position) }

    @Test
    fun portfolioFragment() {
        // Each held stock's name and price fetched from the quote XML, and the total market value: 400 x 62 + 100 x 282.4
        showsAll(host(PortfolioFragment()), "匯豐控股", "騰訊控股", "62.000", "53,040.000")
    }

    @Test
    @Config(shadows = [ServedWebView::class])
    fun portfolioBackupTabs() {
        val a = host(PortfolioFragment_backup())
        // Performance tab: the holdings with fetched names, and the total bar above the tabs
        showsAll(a, "匯豐控股", "騰訊控股", "53,040.000")
        // Records tab: the demo user's transactions fetched for its PID
        tabs(a).tabWidget.getChildTabViewAt(1).performClick()
        showsAll(a, "首次買入", "01/03/2024", "長線")
        // Edit, then delete the bought lot that a sale closed: the related sale is listed first
        tap(a, R.id.editBtn)
        row(a, 1).findViewById<View>(R.id.btn_delete).performClick()
        showsAll(a, "選擇賣出紀錄", "12/03/2024", "減持")
        tap(a, R.id.btn_cancel)
        // Back on the tabs: the records' add row opens the add-record form
        showsAll(a, "組合表現", "53,040.000")
        tabs(a).tabWidget.getChildTabViewAt(1).performClick()
        showsAll(a, "首次買入")
        tap(a, R.id.editBtn)
        row(a, 0).findViewById<View>(R.id.btn_add).performClick()
        AppRunner.waitUntil("the add-record form") { a.findViewById<View>(R.id.edittxt_search) != null }
        assertEquals("AddRecordFragment", tabs(a).currentTabTag)
        assertEquals(View.GONE, a.findViewById<View>(R.id.toolbar).visibility)
        // A sale of a stock bought in several lots goes to the lot list, with what remains of each lot
        a.findViewById<EditText>(R.id.edittxt_search).setText("00005")
        a.findViewById<RadioButton>(R.id.radioButtonSell).isChecked = true
        a.findViewById<EditText>(R.id.editTextAmount).setText("63")
        a.findViewById<EditText>(R.id.editTextQty).setText("50")
        a.findViewById<EditText>(R.id.editTextTradingDate).setText("15/03/2024")
        tap(a, R.id.btn_Confirm)
        showsAll(a, "選擇賣出紀錄", "01/03/2024", "300")
        // Cancel clears the saved holdings: the portfolio reloads from its cookie, finds none and shows the empty page
        tap(a, R.id.btn_cancel)
        showsAll(a, "沒有紀錄")
        tap(a, R.id.btn_AddRecord)
        AppRunner.waitUntil("the add-record form again") { a.findViewById<View>(R.id.edittxt_search) != null }
    }
}
