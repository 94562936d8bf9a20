/*
 * Checks that both entry screens fetch their configs from the stub server. The launcher path is
 * covered through AppRunner.home, and SplashedActivity is opened directly by intent, with each
 * followed to MainActivity.
 */
package com.zentetec.on

import android.content.Intent
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.activity.SplashedActivity
import com.zentetec.on.data.config.BasicConfigIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class LaunchTest : AppTest() {
    @Test
    fun launcherDownloadsTheConfigAndReachesHome() {
        val home = AppRunner.home()

        assertTrue(AppRunner.server.requests().any { it.contains("m18configV5.js") })
        val saved = File(home.filesDir, "m18configV5.js")
        assertTrue("the downloaded config is saved", saved.isFile)
        // Cleared before the config is read, as endProcess also does between tests.
        BasicConfigIns.clearPref()
        assertEquals("94", BasicConfigIns.config?.remoteSetting?.versionChecking?.versionNumber)
    }

    @Test
    fun olderSplashDownloadsTheConfigsAndOpensHome() {
        // Touching the lazy server starts it and sets on.server, which AppRunner.start does not do
        // by itself.
        AppRunner.server
        val splash = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), SplashedActivity::class.java))
        AppRunner.followTo(splash, MainActivity::class.java)
        assertTrue(File(splash.filesDir, "gs_warrants_mapping.js").length() > 0)
    }
}
