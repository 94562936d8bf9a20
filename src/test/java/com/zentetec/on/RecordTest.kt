/*
 * Views two stocks through the home screen's search. The test then switches the record list into
 * edit mode, locks 長和 and deletes 匯豐控股. The list must then show only 長和, and the ObjectBox store
 * must hold only 00001 with its lock set.
 */
package com.zentetec.on

import android.view.View
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.ui.fragment.RecordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class RecordTest : AppTest() {
    @Test
    fun theRecordListsViewedStocksAndKeepsTheLockedOneAfterADelete() {
        val home = AppRunner.home()
        val bar = home.findViewById<StockSearchBar>(R.id.stock_search_bar)
        for ((key, name) in listOf("長" to "長和", "匯豐" to "匯豐控股")) {
            Ui.search(home, key)
            Ui.tapText(home, name)
            // Takes focus from the search bar before the next search.
            bar.editSearch.clearFocus()
        }
        val record = home.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        // Reloads the record list so both viewed stocks are listed.
        record.onRefresh()

        Ui.rowOf(home, "長和")
        Ui.rowOf(home, "匯豐控股")
        Ui.tapText(home, home.getString(R.string.record_header_btn_edit))
        Ui.rowOf(home, "長和").findViewById<View>(R.id.btnLock).performClick()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        Ui.rowOf(home, "匯豐控股").findViewById<View>(R.id.btnDelete).performClick()
        // The dialog taken before the delete is passed to Ui.confirm, which answers the delete
        // confirmation.
        Ui.confirm(before)

        AppRunner.waitUntil("the list after the delete") { Ui.findText(Ui.layOut(home), "匯豐控股") == null }
        Ui.rowOf(home, "長和")
        val stored = App.instance.boxStore.boxFor(StockRecordDB::class.java).all
        // 00001 is the code stored for 長和.
        assertEquals(listOf("00001"), stored.map { it.stockCode })
        assertTrue("the kept record stays locked", stored.single().lock)
    }
}
