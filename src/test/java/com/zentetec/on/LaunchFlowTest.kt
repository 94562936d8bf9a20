/*
 * Takes the launcher through each of its branches by changing what the stub server serves.
 * AppRunner.serving swaps the config file or an ad zone reply for the length of one test, then the
 * test launches and follows the activities that are started. The version branches depend on the
 * served version_number: the unchanged "94" shows no dialog, while the "95" from newerVersion
 * does. The migration test seeds old files and preferences before the launch. The ad and timeout
 * tests drive the activity lifecycles by hand through Robolectric's controllers.
 */
package com.zentetec.on

import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.activity.UserGuideActivity
import com.zentetec.on.adControllerWithKotlin.transpage.HouseTranspageActivity
import com.zentetec.on.core.App
import com.zentetec.on.core.Launcher
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.data.sharedPreferences.SettingHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** The launcher's branches: version check, first-install migration, user guide, launch ad, and the timeout return. */
class LaunchFlowTest : AppTest() {
    /**
     * Getters, so each use reads the current application and a new SettingHolder over its default
     * preferences, rather than a value stored when the test object was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = SettingHolder(PreferenceManager.getDefaultSharedPreferences(app))

    /**
     * Returns an edit for AppRunner.serving. For example, with force = true, "\"version_number\":
     * \"94\"" becomes "95" and "\"force_update\": \"false\"" becomes "\"true\"". The match is on
     * exact text, so a served file with other spacing passes through unchanged.
     */
    private fun newerVersion(force: Boolean) = { s: String ->
        s.replaceFirst("\"version_number\": \"94\"", "\"version_number\": \"95\"")
            .replaceFirst("\"force_update\": \"false\"", "\"force_update\": \"$force\"")
    }

    private fun updateDialog(): AlertDialog {
        // Waits for any dialog, then casts it to the AndroidX AlertDialog. A dialog of another
        // type fails with a ClassCastException.
        AppRunner.waitUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun noUpdateGoesThroughTheUserGuideToHome() {
        val guide = AppRunner.followTo(AppRunner.launch(), UserGuideActivity::class.java)
        assertNull("no update dialog for the same version", ShadowDialog.getLatestDialog())
        guide.findViewById<View>(R.id.userguide_skip).performClick()
        AppRunner.followTo(guide, MainActivity::class.java)
    }

    @Test
    fun optionalUpdateLaterGoesOnToHome() = AppRunner.serving("m18configV5.js", newerVersion(false)) {
        laterGoesOnToHome()
    }

    @Test
    fun updateWithoutTheForceFlagOffersLater() = AppRunner.serving("m18configV5.js", {
        // Removes the force_update entry together with its leading comma and whitespace, so the
        // config has a newer version and no flag at all. The app must then still offer the Later
        // button.
        newerVersion(false)(it).replace(Regex(",\\s*\"force_update\": \"false\""), "")
    }) {
        laterGoesOnToHome()
    }

    /**
     * Shared by both optional-update tests: the negative button must be visible, and clicking it
     * lets the launcher go on through the guide to home.
     */
    private fun laterGoesOnToHome() {
        val launcher = AppRunner.launch()
        val dialog = updateDialog()
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRunner.throughGuide(launcher)
    }

    @Test
    fun forcedUpdateOffersOnlyTheStoreAndEnds() = AppRunner.serving("m18configV5.js", newerVersion(true)) {
        val launcher = AppRunner.launch()
        val dialog = updateDialog()
        // A forced update hides the negative button, so the store is the only way on.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility != View.VISIBLE)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Two 100 ms looper steps give the positive button's work time to start the store intent
        // and end the process.
        AppRunner.settle(200)
        val store = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("details?id=com.zentetec.on"))
        assertTrue("the process ends", ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun firstInstallMigratesTheOldFiles() {
        // The migrated favourite's updatetime is set to today's date in the yyyy-MM-dd form.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val files = mapOf(
            "user.xml" to "<userInfo><user><userPID>1</userPID><userPassword>demo1234</userPassword>" +
                "<userLoginStatus>1</userLoginStatus><userName>demo@example.com</userName></user></userInfo>",
            "stocklist_favorite.xml" to "<stockList><stock code=\"00005\" chiName=\"匯豐控股\" price=\"60\" stockHeldAmount=\"0\" " +
                "engName=\"HSBC\" change=\"0\" updatetime=\"$today\" stockAverageInPrice=\"0\" pct_change=\"0\"/></stockList>",
            "stocklist_search.xml" to "<stockList><stock code=\"00388\" chiName=\"香港交易所\" lock=\"false\"/>" +
                "<stock code=\"00700\" chiName=\"騰訊控股\" lock=\"true\"/></stockList>"
        )
        // The old files and the "myPrefs" settings must exist before the launch for the
        // first-install migration to find them.
        files.forEach { (name, xml) -> File(app.filesDir, name).writeText(xml) }
        app.getSharedPreferences("myPrefs", 0).edit().putString("AutoRefreschSetting", "1").putString("TsCnSetting", "1").commit()

        // Reaching the user guide is taken as the end of the migration. Only the login is waited
        // for afterwards, since the status reaches 1 later than the username is copied.
        AppRunner.followTo(AppRunner.launch(), UserGuideActivity::class.java)

        val portfolio = Portfolio(PreferenceManager.getDefaultSharedPreferences(app))
        assertEquals("demo@example.com", portfolio.USERNAME)
        AppRunner.waitUntil("the login of the old user") { portfolio.LOGIN_STATUS == 1 }
        val records = App.instance.boxStore.boxFor(StockRecordDB::class.java).all
        // Only the codes from stocklist_search.xml must become StockRecordDB records, so the
        // favourite 00005 is not among them.
        assertEquals(setOf("00388", "00700"), records.map { it.stockCode }.toSet())
        assertTrue(records.single { it.stockCode == "00700" }.lock)
        // The seeded "1" values for AutoRefreschSetting and TsCnSetting must come out as false for
        // isAutoUpdate and isZh.
        assertFalse(settings.isAutoUpdate)
        assertFalse(settings.isZh)
        assertFalse(settings.firstInstall)
        files.keys.forEach { assertFalse("$it deleted", File(app.filesDir, it).exists()) }
    }

    @Test
    fun launchAdShowsThenHome() = AppRunner.serving("mobile/www/delivery/ax.php/zoneid=1768", {
        // Changes the served ad's target from tp:0 to tp:30 and gives it escaped HTML content
        // instead of the empty "<html></html>".
        it.replace("<target>tp:0</target>", "<target>tp:30</target>").replace("<html></html>", "<html>&lt;p&gt;Ad&lt;/p&gt;</html>")
    }) {
        // Both flags are cleared so the launcher goes to the ad rather than to the user guide or
        // the migration.
        settings.isShowUserGuide = false
        settings.firstInstall = false
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(Launcher::class.java, intent).setup()
        AppRunner.waitUntil("the launch ad") {
            // peekNextStartedActivity leaves the intent in place, so it can still be taken at the
            // next step to build the ad screen.
            shadowOf(launcher.get()).peekNextStartedActivity()?.component?.className == HouseTranspageActivity::class.java.name
        }
        // Pauses and stops the launcher as if the ad screen covered it, then restarts and resumes
        // it after the ad closes, which lets the launcher continue to home.
        launcher.pause().stop()
        val ad = Robolectric.buildActivity(HouseTranspageActivity::class.java, shadowOf(launcher.get()).nextStartedActivity).setup()
        val close = ad.get().findViewById<View>(R.id.closeBtn)
        AppRunner.waitUntil("the close button") { close.visibility == View.VISIBLE }
        close.performClick()
        assertTrue(ad.get().isFinishing)
        launcher.restart().resume()
        AppRunner.followTo(launcher.get(), MainActivity::class.java)
    }

    @Test
    fun longBackgroundStayReturnsToHome() = AppRunner.serving("m18configV5.js", { it.replace("\"auto_logout_timeout\": \"30\"", "\"auto_logout_timeout\": \"1\"") }) {
        val home = AppRunner.home()
        val screen = Robolectric.buildActivity(SettingActivity::class.java, Intent(home, SettingActivity::class.java)).setup()
        // Drains the application's started intents, so the check after resume sees only what the
        // return started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        screen.pause().stop()
        // Only real time passes during the stop: the looper is not idled. The 1.5 s sleep is what
        // must exceed the served timeout of 1.
        Thread.sleep(1500)
        screen.restart().resume()
        // On resume, the screen must start MainActivity through the application and finish itself.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(screen.get().isFinishing)
    }
}
