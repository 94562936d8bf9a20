package com.zentetec.on

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.ui.fragment.PortfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MemberTest : AppTest() {
    private val prefs get() = Portfolio(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))

    private fun loginScreen(): Activity {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.btn_menu_portfo).performClick()
        return AppRunner.followTo(home, Layer2Activity::class.java)
    }

    private fun logIn(login: Activity, email: String, password: String) {
        login.findViewById<EditText>(R.id.editEmail).setText(email)
        login.findViewById<EditText>(R.id.editPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
    }

    @Test
    fun aStoredUserLogsInSeesThePortfolioAddsAndDeletesAStockAndLogsOut() {
        val login = loginScreen()
        logIn(login, "demo@example.com", "demo1234")
        val portfo = Ui.openNext(login)
        AppRunner.waitUntil("the served portfolio") { AppRunner.texts(Ui.layOut(portfo)).containsAll(listOf("00005", "00700")) }

        val page = (portfo as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PortfoFragment>().single().requireView()
        page.findViewById<EditText>(R.id.editSearch).setText("00388")
        val before = ShadowAlertDialog.getLatestAlertDialog()
        page.findViewById<View>(R.id.btnAdd).performClick()
        Ui.confirm(before)
        assertTrue(AppRunner.server.portfolio("100001").contains("00388"))
        Ui.rowOf(portfo, "00388")

        page.findViewById<View>(R.id.btnEdit).performClick()
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        Ui.rowOf(portfo, "00388").findViewById<View>(R.id.btnDelete).performClick()
        Ui.confirm(shown)
        Ui.confirm(ShadowAlertDialog.getLatestAlertDialog())
        AppRunner.waitUntil("the delete on the server") { !AppRunner.server.portfolio("100001").contains("00388") }

        portfo.findViewById<View>(R.id.btn_member).performClick()
        val member = Ui.openNext(portfo)
        member.findViewById<View>(R.id.btnLogout).performClick()
        assertFalse(prefs.isLoggedIn())
        assertEquals("", prefs.IVT_PF_COOKIE)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val login = loginScreen()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        logIn(login, "empty@example.com", "wrong")
        AppRunner.waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        assertEquals(login.getString(R.string.alerts_login_wrong_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(prefs.isLoggedIn())
        assertTrue(shadowOf(login).nextStartedActivity == null)
    }
}
