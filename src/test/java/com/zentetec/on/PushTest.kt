/*
 * Plays Firebase's side of push by calling OnccFirebaseMessagingService's onNewToken and
 * onMessageReceived directly with a built RemoteMessage. It then checks what the app does with
 * them: the token kept in AWSLocalStorage, the notification posted through the shadowed
 * NotificationManager with its channel, tap intent and delete intent, and the topic table in
 * SubcriptionDBHelper compared with what AppRunner.server records for this device's uuid. The
 * helpers below build their objects anew on each call, so the polling lambdas of
 * AppRunner.waitUntil see state that the app's background work changes. Endpoint checks open the
 * home screen first and then wait for clientEndpoint.
 */
package com.zentetec.on

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.zentetec.on.activity.NewsContentActivity
import com.zentetec.on.activity.SettingActivity
import com.zentetec.on.amazon.AWSLocalStorage
import com.zentetec.on.amazon.SubcriptionDBHelper
import com.zentetec.on.amazon.receiver.NotificationId
import com.zentetec.on.amazon.receiver.OnccFirebaseMessagingService
import com.zentetec.on.core.Launcher
import com.zentetec.on.utilities.DeviceUuidFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push: Firebase's calls of the messaging service (played here), the notification, and the topic subscription. */
class PushTest : AppTest() {
    /**
     * A getter, not a stored value, so each use takes the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The key under which AppRunner.server.subscriptions() files this device's topics.
     */
    private val uuid get() = DeviceUuidFactory(app).deviceUuid.toString()
    /**
     * An empty string means no endpoint has been created yet, so isNotEmpty() is the test for
     * creation.
     */
    private fun endpoint() = AWSLocalStorage(app).getString("clientEndpoint", "")
    /**
     * Builds a new helper and reads the full list on every call, so a wait loop sees the current
     * rows rather than a copy taken earlier.
     */
    private fun table() = SubcriptionDBHelper(app).fullList.map { it.topicArn }

    /** Delivers a data message as Firebase does and returns the notification it posts. */
    private fun push(content: String, sound: String): Notification {
        // "p" names the article the tap opens: p240315005 is fetched as article/N240315005.js in
        // tappingOpensThePushedArticle. "sound" picks the channel: "default" gives m18 and ""
        // gives M18_mute.
        val payload = JSONObject().put("p", "p240315005").put("content", content).put("sound", sound)
        // The whole payload travels as one JSON string under the data key "default".
        val message = RemoteMessage.Builder("m18@fcm.googleapis.com").addData("default", payload.toString()).build()
        // Robolectric.setupService creates the service and runs its onCreate, and the direct call
        // takes the place of Firebase's delivery.
        Robolectric.setupService(OnccFirebaseMessagingService::class.java).onMessageReceived(message)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Reads the list at once with no wait, so the notification must already be posted when
        // onMessageReceived returns. last() throws if nothing carries this text, and it picks the
        // newest one, because several calls post the same text.
        return manager.allNotifications.last { it.extras.getCharSequence(Notification.EXTRA_TEXT) == content }
    }

    @Test
    fun newTokenIsSavedAndTheEndpointCreated() {
        // The !! fails the test at once if the instance id has no token.
        val token = FirebaseInstanceId.getInstance().token!!
        Robolectric.setupService(OnccFirebaseMessagingService::class.java).onNewToken(token)
        // The token is stored under "gcmToken" as soon as onNewToken returns, before any screen
        // opens.
        assertEquals(token, AWSLocalStorage(app).getString("gcmToken", ""))

        // The endpoint appears only after the home screen opens, so the test polls for it instead
        // of reading it once.
        AppRunner.home()
        AppRunner.waitUntil("the push endpoint") { endpoint().isNotEmpty() }
        // The createEndpoint call must carry both the Firebase token and the device uuid.
        assertTrue(AppRunner.server.posts().any { it.contains("createEndpoint") && it.contains(token) && it.contains(uuid) })
        // Compared as sets, so order does not matter. The server's values are topic ARNs, like the
        // rows of the local table.
        assertEquals(AppRunner.server.subscriptions()[uuid]!!.values.toSet(), table().toSet())
        // Rules out the case where the sets match only because both are empty.
        assertTrue(table().isNotEmpty())
    }

    @Test
    fun dataMessagePostsOnTheSoundOrMuteChannel() {
        // Each call uses its own text, so push() finds the notification of that call and not the
        // one before it.
        assertEquals("m18", push("恒指收升177點", "default").channelId)
        assertEquals("M18_mute", push("恒指收升177點（靜音）", "").channelId)
    }

    @Test
    fun photoPushWhoseImageFailsStillPosts() {
        val content = "恒指收升177點（圖片）"
        // The photo address points at an image that the test expects to fail to load.
        val payload = JSONObject().put("p", "p240315005").put("content", content).put("sound", "default")
            .put("photo", AppRunner.server.baseUrl() + "photo/missing_n.jpg")
        val message = RemoteMessage.Builder("m18@fcm.googleapis.com").addData("default", payload.toString()).build()
        Robolectric.setupService(OnccFirebaseMessagingService::class.java).onMessageReceived(message)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Polls instead of calling push(), so a notification that is posted only after the photo
        // fetch ends still counts.
        AppRunner.waitUntil("the notification") { manager.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == content } }
    }

    @Test
    fun tappingOpensThePushedArticle() {
        AppRunner.home()
        // savedIntent is the Intent the tap would fire, and starting it directly does what tapping
        // the notification does.
        val tap = shadowOf(push("恒指收升177點", "default").contentIntent).savedIntent
        val article = AppRunner.start(tap) as NewsContentActivity
        // The payload's "p240315005" is requested as article/N240315005.js.
        AppRunner.waitUntil("the pushed article") { AppRunner.server.requests().any { it.contains("article/N240315005.js") } }
        // The article is laid out before its texts are read.
        AppRunner.waitUntil("its text") { AppRunner.texts(laidOut(article)).any { it.contains("恒指收升177點") } }
        article.onBackPressed()
        // Back from an article opened by a push starts Launcher, as the next started activity
        // shows.
        assertEquals(Launcher::class.java.name, shadowOf(article).nextStartedActivity.component!!.className)
    }

    @Test
    fun dismissingRemovesTheId() {
        val notification = push("恒指收升177點", "default")
        // The id comes from the delete intent's "notificationId" extra. A missing extra reads as
        // 0.
        val nid = shadowOf(notification.deleteIntent).savedIntent.getIntExtra("notificationId", 0)
        // NotificationId's config keeps the id of each notification that has been posted and not
        // yet dismissed.
        assertTrue(NotificationId.getInstance().config.contains(nid))
        notification.deleteIntent.send()
        // Gives the main looper 200 ms to deliver the delete broadcast before the check.
        AppRunner.settle(200)
        assertFalse(NotificationId.getInstance().config.contains(nid))
    }

    @Test
    fun pushOffAndOnInTheSettings() {
        val home = AppRunner.home()
        // Waits until both the endpoint and the topic table exist, otherwise switching off could
        // not be seen as a change.
        AppRunner.waitUntil("the push endpoint") { endpoint().isNotEmpty() && table().isNotEmpty() }
        val settings = AppRunner.start(Intent(home, SettingActivity::class.java))

        // The second option switches push off, which empties both the local table and the server's
        // subscriptions for this uuid.
        pushRow(settings).findViewById<View>(R.id.option2Container).performClick()
        AppRunner.waitUntil("push off") { table().isEmpty() && AppRunner.server.subscriptions()[uuid]!!.isEmpty() }

        // The first option switches push back on. The test passes once the server's topics match
        // the local table again.
        pushRow(settings).findViewById<View>(R.id.option1Container).performClick()
        AppRunner.waitUntil("push on") { table().isNotEmpty() && AppRunner.server.subscriptions()[uuid]!!.values.toSet() == table().toSet() }
    }

    /**
     * Measures and lays out the whole window at an exact 1080 × 6000, so even rows far down the
     * page have a size when they are searched and clicked.
     */
    private fun laidOut(screen: Activity): View = screen.window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /** The settings row of push on/off. */
    private fun pushRow(screen: Activity): View {
        // Gives the settings list 300 ms to bind its rows before the search.
        AppRunner.settle(300)
        val root = laidOut(screen)
        // Depth-first list of the view and all its descendants, starting with the view itself.
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        // Finds the row's title, a channelTag TextView showing the push on/off label. If none is
        // found, the error lists every text shown.
        var row = all(root).firstOrNull { it.id == R.id.channelTag && (it as TextView).text.toString() == screen.getString(R.string.setting_push_on_off) }
            ?: error("no push row in " + AppRunner.texts(root))
        // Climbs up from the title until it reaches the first ancestor that holds
        // option2Container, which is the row with both options. If no View ancestor holds it, the
        // cast fails at the top of the view tree.
        while (row.findViewById<View>(R.id.option2Container) == null) row = row.parent as View
        return row
    }
}
