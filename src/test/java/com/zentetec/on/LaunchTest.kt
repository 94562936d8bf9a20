package com.zentetec.on

import com.zentetec.on.activity.MainActivity
import com.zentetec.on.data.config.BasicConfigIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherDownloadsTheConfigAndReachesHome() {
        val home = AppRunner.followTo(AppRunner.launch(), MainActivity::class.java)

        assertTrue(AppRunner.server.requests().any { it.contains("m18configV5.js") })
        val saved = File(home.filesDir, "m18configV5.js")
        assertTrue("the downloaded config is saved", saved.isFile)
        BasicConfigIns.clearPref()
        assertEquals("94", BasicConfigIns.config?.remoteSetting?.versionChecking?.versionNumber)
    }
}
