package com.zentetec.on

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.SiteMapActivity
import com.zentetec.on.amazon.ApiLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SiteMapTest : AppTest() {
    @Test
    fun theSiteMapOpensASectionAndSendsAProblemReport() {
        val home = AppRunner.home()
        home.findViewById<View>(R.id.frame_toolbar_title).performClick()
        val map = AppRunner.followTo(home, SiteMapActivity::class.java)
        ApiLog(map).writeData("subscription: success") // what the push calls log

        val title = generateSequence(Ui.waitForText(map, "新聞")) { it.parent as? View }.first { it.id == R.id.title_container }
        repeat(3) {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                title.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
            }
        }
        AppRunner.waitUntil("the problem report") { AppRunner.server.reports().isNotEmpty() }
        val (file, size) = AppRunner.server.reports().last()["files"]!!.split(":")
        assertEquals("awslog.txt", file)
        assertTrue("the log's lines go with it", size.toInt() >= 22)

        Ui.tapText(map, "財經新聞")
        val next = Ui.nextStarted(map)
        assertEquals(Layer2Activity::class.java.name, next.component!!.className)
        assertEquals(201, Ui.landingMenuId(next))
    }
}
