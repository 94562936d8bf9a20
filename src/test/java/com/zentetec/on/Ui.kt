package com.zentetec.on

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.customComponent.StockSearchBar
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import java.net.URL

/** Finding and using what a screen shows, as a user would. */
internal object Ui {
    /** Lays the screen out on a window of [width] by [height], by default a tall one, so that every row of its lists is bound. */
    fun layOut(activity: Activity, width: Int = 1080, height: Int = 12000): View = layOut(activity.window.decorView, width, height)

    fun layOut(root: View, width: Int = 1080, height: Int = 12000): View = root.apply {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    /** Waits until the screen shows [text], and returns the view that shows it. */
    fun waitForText(activity: Activity, text: String): View {
        var found: View? = null
        AppRunner.waitUntil("\"$text\" on ${activity.javaClass.simpleName}") { found = findText(layOut(activity), text); found != null }
        return found!!
    }

    /** Waits until the laid-out screen shows all of [texts]. */
    fun showsAll(activity: Activity, vararg texts: String) =
        AppRunner.waitUntil(texts.joinToString()) { AppRunner.texts(layOut(activity)).containsAll(texts.toList()) }

    /** Taps the nearest clickable view that holds [text]. */
    fun tapText(activity: Activity, text: String) =
        generateSequence(waitForText(activity, text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /** Taps the nearest clickable view under [root] (a page, a dialog) that holds [text]. */
    fun tapText(root: View, text: String) =
        generateSequence(findText(layOut(root), text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /** The texts of the laid-out screen, or of its part [root]. */
    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun texts(root: View) = AppRunner.texts(layOut(root))

    /** Opens the site map's section [menuId] in Layer2Activity, as a tap on it in the site map does, with [extras] added. */
    fun section(home: Activity, menuId: Int, extras: android.content.Intent.() -> Unit = {}): Activity = AppRunner.start(
        android.content.Intent(home, Layer2Activity::class.java).putExtra(home.getString(R.string.landing_data), SiteMapIns.findTagByID(menuId))
            .apply(extras))

    fun findText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is android.widget.TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Types [key] into the home screen's stock search bar, as a user would after focusing it. */
    fun search(activity: Activity, key: String) {
        val bar = activity.findViewById<StockSearchBar>(R.id.stock_search_bar)
        bar.editSearch.requestFocus()
        AppRunner.settle(1500)
        val asked = { AppRunner.server.requests().count { it.contains("securityQuoteSearch.cgi") } }
        val before = asked()
        bar.editSearch.setText(key)
        AppRunner.waitUntil("the search for $key") { asked() > before }
        AppRunner.settle(500)
    }

    /** The activity that [from] starts next, as its intent. */
    fun nextStarted(from: Activity) = shadowOf(from).nextStartedActivity!!

    fun landingMenuId(intent: android.content.Intent) =
        (intent.getSerializableExtra("configItemData") as SiteMapConfig.Overview.Tag).menuID

    /** The list row (direct child of a RecyclerView) that shows [text]. */
    fun rowOf(activity: Activity, text: String): View =
        generateSequence(waitForText(activity, text)) { it.parent as? View }.first { it.parent is RecyclerView }

    /** Waits for a new alert dialog after [before] and presses its positive button. */
    fun confirm(before: android.app.AlertDialog?) {
        AppRunner.waitUntil("a dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Waits until [from] starts another activity, and opens it. */
    fun openNext(from: Activity): Activity {
        var next: android.content.Intent? = null
        AppRunner.waitUntil("a screen started by ${from.javaClass.simpleName}") { next = shadowOf(from).nextStartedActivity; next != null }
        return AppRunner.start(next!!)
    }
}

/**
 * Robolectric's WebView loads nothing; this one fetches an http page, or the images of the HTML it is given, from the
 * server and then reports it finished, as a WebView does, so the ad logs (log URLs and creatives' beacons) reach it.
 */
@Implements(WebView::class)
class ServedWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    @Implementation
    override fun loadUrl(url: String?, headers: MutableMap<String, String>?) {
        super.loadUrl(url, headers)
        if (url!!.startsWith("http")) runCatching { URL(url).readBytes() }
        Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(view, url) }
    }

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        Regex("src=\"(http[^\"]+)\"").findAll(data.orEmpty()).forEach { runCatching { URL(it.groupValues[1]).readBytes() } }
        Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(view, historyUrl ?: "about:blank") }
    }
}
