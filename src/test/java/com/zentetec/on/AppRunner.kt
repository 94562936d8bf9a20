package com.zentetec.on

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zentetec.on.activity.MainActivity
import com.zentetec.on.core.App
import com.zentetec.on.activity.UserGuideActivity
import com.zentetec.stub.StubServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import org.apache.http.conn.routing.HttpRoutePlanner
import org.apache.http.impl.client.AbstractHttpClient
import org.apache.http.impl.conn.ProxySelectorRoutePlanner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.time.Duration

/**
 * Test helper: one stand-in server for the whole run (the app reads its address from the "on.server" setting), and
 * the app driven as a user would: from the manifest's launcher activity, following each activity that a screen starts.
 */
object AppRunner {
    val server: StubServer by lazy {
        StubServer.start(0, Paths.get(System.getProperty("on.data", "stubs/server/data")))
            .also {
                System.setProperty("on.server", it.baseUrl())
                // The old screens name fixed hosts of their own: the JVM's proxy setting sends plain HTTP to them here ...
                System.setProperty("http.proxyHost", "127.0.0.1")
                System.setProperty("http.proxyPort", java.net.URI(it.baseUrl()).port.toString())
                // ... and so does every plain-HTTP address of this machine (the string resources' default port too).
                System.setProperty("http.nonProxyHosts", "")
            }
    }

    private var lastStore: io.objectbox.BoxStore? = null

    /**
     * Ends the app's "process" after a test: Robolectric makes a new App for each test in the same JVM, while the
     * app's single-assignment App.instance and its ObjectBox store belong to one process. The store closes at the end
     * of the next test, as replies of this one that come in late may still reach it (a closed store crashes the JVM).
     */
    fun endProcess() {
        runCatching { lastStore?.close() }
        lastStore = runCatching { App.instance.boxStore }.getOrNull()
        val delegate = App::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
        // The push manager and the notification id queue are the process's singletons too.
        for (c in listOf(com.zentetec.on.amazon.AWSManager::class.java, com.zentetec.on.amazon.receiver.NotificationId::class.java))
            c.getDeclaredField("_ins").apply { isAccessible = true }.set(null, null)
        com.zentetec.on.data.config.BasicConfigIns.clearPref()
        // So are the old screens' settings context and shared list.
        com.zentetec.on.cBasicSharePerferenceHelper.m_Context = null
        com.zentetec.on.pubs.globalApp.listToContentData = null
        // And the transpage flags and callback.
        com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController.transpageOpened = false
        com.zentetec.on.adControllerWithKotlin.transpage.OpxTranspageController.launchTranspageSuccess = false
        com.zentetec.on.adControllerWithKotlin.transpage.BaseTranspageActivity.finishCallback = null
        // The stand-in server's logs of requests, posts and reports belong to one test.
        server.clearLogs()
    }

    /** Runs the main looper (and the app's clock) until [done] holds, with the server's replies coming in meanwhile. */
    fun waitUntil(what: String, timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Serves [content] at the data [path] while [block] runs. */
    fun serving(path: String, content: String, block: () -> Unit) {
        server.put(path, content)
        try { block() } finally { server.put(path, null) }
    }

    /** Serves the data at [path] changed by [edit] while [block] runs. */
    fun serving(path: String, edit: (String) -> String, block: () -> Unit) =
        serving(path, edit(java.net.URL(server.baseUrl() + path).readText()), block)

    /** Runs the main looper for [ms] of the app's time, letting replies and timers come in. */
    fun settle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /** Opens the app from the launcher activity that the manifest declares. */
    fun launch(extras: Intent.() -> Unit = {}): Activity {
        server
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        return start(intent)
    }

    /** Creates, starts and resumes the activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows the activities that each screen starts, from [from], until one of class [target] is resumed. */
    fun <T : Activity> followTo(from: Activity, target: Class<T>, timeoutMs: Long = 30000): T {
        var current = from
        waitUntil("${target.simpleName}", timeoutMs) {
            val next = shadowOf(current).nextStartedActivity
            if (next != null && next.component != null) current = start(next)
            target.isInstance(current)
        }
        return target.cast(current)!!
    }

    /** Opens the app from its launcher as on a first install: through the user guide (skipped) to the home screen. */
    fun home(): MainActivity = throughGuide(launch())

    /** From [from] through the user guide (skipped) to the home screen. */
    fun throughGuide(from: Activity): MainActivity {
        val guide = followTo(from, UserGuideActivity::class.java)
        guide.findViewById<View>(R.id.userguide_skip).performClick()
        return followTo(guide, MainActivity::class.java).also { home ->
            // The first home screen of a run asks for the notification permission: that request is no screen.
            settle(100)
            while (shadowOf(home).peekNextStartedActivity()?.component == null && shadowOf(home).nextStartedActivity != null) Unit
        }
    }

    /** Opens the activity [name] from its intent, through the manifest, which must declare it. */
    fun open(name: String, extras: Intent.() -> Unit = {}): Activity {
        server
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(context, name).apply(extras)
        org.junit.Assert.assertNotNull("$name is in the manifest", context.packageManager.resolveActivity(intent, 0))
        return start(intent).also { settle(500) }
    }

    /** The texts that [a] shows. */
    fun shown(a: Activity) = texts(a.window.decorView)

    /** The texts that the screen shows, in the order of its view tree. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * The Apache DefaultHttpClient of the old quote screens (HSI feeds, list ad zones) takes its route from the JVM's proxy
 * setting too, as the JDK's and OkHttp's clients do (robolectric.properties applies it to every test and the start).
 */
@Implements(AbstractHttpClient::class)
class ProxiedHttpClient {
    @RealObject
    private lateinit var client: AbstractHttpClient

    @Implementation
    protected fun createHttpRoutePlanner(): HttpRoutePlanner = ProxySelectorRoutePlanner(client.connectionManager.schemeRegistry, null)
}
