/*
 * Drives the member screens end to end under Robolectric and checks each result three ways: what
 * the screens show, the requests logged by AppRunner.server, and the Portfolio preferences. Every
 * test reaches the login screen through loginScreen, which taps the portfolio button on home.
 * Portfolio wraps the default shared preferences, so storedLogin can seed a session before a
 * screen opens, and the assertions can read what the app wrote afterwards. Tests that need a saved
 * session call storedLogin before loginScreen, because the state already stored decides which
 * screen follows.
 */
package com.zentetec.on

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.ui.fragment.LoginPortfoFragment
import com.zentetec.on.ui.fragment.PortfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date

class MemberTest : AppTest() {
    /**
     * A getter, not a stored value, so every use builds a new Portfolio over the current
     * application's default preferences, which Robolectric replaces for each test.
     */
    private val prefs get() = Portfolio(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))

    /**
     * With a stored login, this Layer2Activity goes on to start the portfolio screen, and
     * Ui.openNext picks that screen up; otherwise it shows the login form.
     */
    private fun loginScreen(): Activity {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.btn_menu_portfo).performClick()
        return AppRunner.followTo(home, Layer2Activity::class.java)
    }

    /**
     * 86400000 is the number of milliseconds in a day, and the Long literal keeps daysAgo times it
     * from overflowing Int. So day(0) is the current date and day(1) the day before, both in the
     * yyyy-MM-dd form kept in LAST_UPDATE_DATE.
     */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - daysAgo * 86400000L))

    /** A login the app stored on an earlier run: demo's session, its cookie and the day it was fetched. */
    private fun storedLogin(date: String, cookie: String) = prefs.run {
        // Sets every session field at once, with LOGIN_STATUS set to 1. The date and cookie then
        // decide whether the stored cookie is reused, fetched again or dropped.
        USERNAME = "demo@example.com"; PASSWORD = "demo1234"; LOGIN_STATUS = 1; LAST_UPDATE_DATE = date; IVT_PF_COOKIE = cookie
    }

    /**
     * Earlier requests stay in the server's log, so callers compare this count before and after an
     * action rather than expecting zero.
     */
    private fun cookieFetches() = AppRunner.server.requests().count { it.contains("hkexIVT/get_cookie.cgi") }

    /**
     * Both fields are filled before the tap so the login handler reads the typed values.
     */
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
        // The served portfolio holds 00005 and 00700, so seeing both means the fetch after login
        // finished and its rows were laid out.
        AppRunner.waitUntil("the served portfolio") { AppRunner.texts(Ui.layOut(portfo)).containsAll(listOf("00005", "00700")) }
        // After a successful login only USERNAME is kept; the form later prefills the email from
        // it.
        assertEquals("the password is not kept on the device", "", prefs.PASSWORD)

        // The search field and the add and edit buttons sit in the PortfoFragment's view, not in
        // the activity layout. single() fails if that fragment is absent or appears twice.
        val page = (portfo as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PortfoFragment>().single().requireView()
        page.findViewById<EditText>(R.id.editSearch).setText("00388")
        // Taken before the tap and passed to Ui.confirm, so the dialog opened by the tap can be
        // told apart from one already shown.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        page.findViewById<View>(R.id.btnAdd).performClick()
        Ui.confirm(before)
        // Checked against the server's copy of the portfolio for 100001, not only on screen;
        // Ui.rowOf then looks for the new row in the list.
        assertTrue(AppRunner.server.portfolio("100001").contains("00388"))
        Ui.rowOf(portfo, "00388")

        page.findViewById<View>(R.id.btnEdit).performClick()
        // Captured once edit mode is on and before the row's delete tap; the two confirms that
        // follow answer the dialogs that tap brings up, in order.
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        Ui.rowOf(portfo, "00388").findViewById<View>(R.id.btnDelete).performClick()
        Ui.confirm(shown)
        Ui.confirm(ShadowAlertDialog.getLatestAlertDialog())
        // The delete reaches the server later, so the server's copy is polled instead of checked
        // once.
        AppRunner.waitUntil("the delete on the server") { !AppRunner.server.portfolio("100001").contains("00388") }

        portfo.findViewById<View>(R.id.btn_member).performClick()
        val member = Ui.openNext(portfo)
        member.findViewById<View>(R.id.btnLogout).performClick()
        // Logging out from the member screen clears the login state and blanks the stored cookie.
        assertFalse(prefs.isLoggedIn())
        assertEquals("", prefs.IVT_PF_COOKIE)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val login = loginScreen()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        logIn(login, "empty@example.com", "wrong")
        // Waits for a dialog other than the one captured before the tap, which can only be the
        // reply to this login.
        AppRunner.waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        assertEquals(login.getString(R.string.alerts_login_wrong_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(prefs.isLoggedIn())
        // A refused login starts no screen.
        assertTrue(shadowOf(login).nextStartedActivity == null)
    }

    @Test
    fun theCookieIsFetchedAgainOnANewDayOnly() {
        // A cookie dated today.
        storedLogin(day(0), "M18~1~0~100001:00005,400,60.50")
        val before = cookieFetches()
        val portfo = Ui.openNext(loginScreen())
        assertTrue(portfo.supportFragments().any { it is PortfoFragment })
        // Because the cookie is from today, opening the portfolio makes no get_cookie.cgi request.
        assertEquals("no fetch on the day of the cookie", before, cookieFetches())

        // Back-dating the stored date by one day makes the next login count as a new day.
        prefs.LAST_UPDATE_DATE = day(1)
        portfo.findViewById<View>(R.id.btn_menu_portfo).performClick()
        val form = Ui.openNext(portfo)
        // The form is prefilled from USERNAME, and PASSWORD is not needed, so tapping login alone
        // succeeds.
        assertEquals("demo@example.com", form.findViewById<EditText>(R.id.editEmail).text.toString())
        form.findViewById<View>(R.id.btnLogin).performClick()
        assertTrue(Ui.openNext(form).supportFragments().any { it is PortfoFragment })
        // Exactly one fetch; the stored date then moves back to today and the fetched cookie is
        // stored.
        assertEquals(before + 1, cookieFetches())
        assertEquals(day(0), prefs.LAST_UPDATE_DATE)
        assertTrue(prefs.IVT_PF_COOKIE.contains("100001:00005,400,60.50"))
    }

    @Test
    fun aStoredLoginWithABlankCookieIsLoggedOutAtStart() {
        // A stored login with a blank cookie.
        storedLogin(day(0), "")
        val landing = loginScreen()
        assertFalse(prefs.isLoggedIn())
        assertTrue(landing.supportFragments().any { it is LoginPortfoFragment })
        assertEquals("demo@example.com", landing.findViewById<EditText>(R.id.editEmail).text.toString())
        // Gives any delayed navigation half a second to happen, so the check below that nothing
        // started means something.
        AppRunner.settle(500)
        assertTrue(shadowOf(landing).nextStartedActivity == null)
    }

    @Test
    fun theRegisterLinkOpensTheServedTermsInTheWebView() {
        val login = loginScreen()
        login.findViewById<View>(R.id.btnRegister).performClick()
        val web = Ui.openNext(login) as WebViewActivity
        // The terms page is built on the served base URL, with fixed came_from, promo and ref
        // parameters.
        assertEquals(AppRunner.server.baseUrl() + "cgi-bin/mem/newuser_terms.cgi?came_from=M18&promo=done&ref=app",
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun deletingTheAccountLoadsThePageForTheUserAndLogsOutWhenItIsDone() {
        storedLogin(day(0), "M18~1~0~100001:00005,400,60.50")
        val portfo = Ui.openNext(loginScreen())
        portfo.findViewById<View>(R.id.btn_member).performClick()
        val member = Ui.openNext(portfo)
        member.findViewById<View>(R.id.btnDelete).performClick()
        // The member screen starts the delete page for a result. Robolectric does not launch it,
        // so it is started by hand with the same intent.
        val request = shadowOf(member).nextStartedActivityForResult
        val web = AppRunner.start(request.intent)
        val view = web.findViewById<WebView>(R.id.webView)
        val page = shadowOf(view)
        val url = AppRunner.server.baseUrl() + "mobile/mem/deleteaccount.html?appview=android&email=demo@example.com"
        assertEquals(url, page.lastLoadedUrl)

        // The page tells the app as the real one does: an alert, then its "finish" link.
        assertTrue(page.webChromeClient.onJsAlert(view, url, "Account Deleted", null))
        // The alert alone already logs out and blanks the cookie, before the finish link is
        // followed.
        assertFalse(prefs.isLoggedIn())
        assertEquals("", prefs.IVT_PF_COOKIE)
        // A URL ending in this fragment makes the web screen finish.
        page.webViewClient.shouldOverrideUrlLoading(view, url + "#deleteAccountFinishNegativeAction")
        assertTrue(web.isFinishing)
        // Robolectric does not pass results between activities, so the web screen's result code
        // and intent are handed to the member screen, which then finishes.
        shadowOf(member).receiveResult(request.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(member.isFinishing)
    }

    /**
     * The fragments held by this activity's support fragment manager; it fails if the activity is
     * not a FragmentActivity.
     */
    private fun Activity.supportFragments() = (this as FragmentActivity).supportFragmentManager.fragments
}
