/*
 * Shows the page named by the intent's "link" extra in a WebView under the shared top menu, and
 * turns signals from that page into the result of a delete-account request. onCreate reads the
 * "title", "link" and "type" extras, sets up the toolbar buttons and the common WebView settings,
 * then initWebView picks a client setup by type and loads the link. For non-disclaimer pages,
 * marker words in redirected URLs and the text of JavaScript alerts set isConfirmDeletedAccount
 * and RESULT_OK. finish reports RESULT_CANCELED when a delete-account request ends without that
 * confirmation. Telephone and mail links are handed to other apps instead of loading in the view.
 */
package com.zentetec.on.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.zentetec.on.R
import com.zentetec.on.adControllerWithKotlin.openX.CusAdWebView
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.customComponent.TopMenu
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.log.CLog
import com.zentetec.on.ui.LoadingLayer
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.utilities.DeleteAccountHelper
import com.zentetec.on.utilities.WebViewHelper

import kotlinx.android.synthetic.main.activity_web_view.*

import org.jetbrains.anko.startActivity

/**
 * Gives ToolbarManager the TopMenu through the toolbar property, which is looked up lazily so it
 * is only read after setContentView.
 */
class WebViewActivity : AppCompatActivity(), ToolbarManager {

    companion object {
        const val TAG = "WebViewActivity"
    }

    /**
     * Set once the page signals a finished deletion; finish checks it so a confirmed deletion is
     * not replaced by RESULT_CANCELED.
     */
    private var isConfirmDeletedAccount = false
    /**
     * Keeps onJsAlert from stacking native dialogs: at most one is opened until its callback
     * clears the flag.
     */
    private var isDialogShowed = false
    override val toolbar by lazy { findViewById<TopMenu>(R.id.top_menu) }
    /**
     * Defaults to -1 when the extra or the intent is absent. Only REQUEST_CODE_DELETE_ACCOUNT
     * selects the delete-account flow.
     */
    private val requestCode by lazy { intent?.getIntExtra("requestCode", -1) ?: -1 }
    /**
     * Lazy so the intent is read only on first use, after the activity has been created.
     */
    private val isRequestDeleteAccount by lazy { requestCode == DeleteAccountHelper.REQUEST_CODE_DELETE_ACCOUNT }


    /**
     * These three are filled in onCreate, and a missing extra becomes an empty string rather than
     * null.
     */
    private var title: String? = null
    private var link: String? = null
    private var webviewType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        title = intent.getStringExtra("title") ?: ""
        link = intent.getStringExtra("link") ?: ""
        webviewType = intent.getStringExtra("type") ?: ""



        initToolbar(title ?: "")
        initBackBtn { onBackPressed() }
        initOnccFinBtn { App.instance.openOnccFinace() }
        initSettingBtn { startActivity<SettingActivity>() }

        // The shared settings are applied first, so the disclaimer branch of initWebView can
        // override some of them.
        webView.apply {
            WebViewHelper.setWebViewSetting(this)
        }

        initWebView()
    }

    /**
     * Stops any load in progress and clears the view, then finishes, so back closes the activity
     * instead of stepping through the WebView history.
     */
    override fun onBackPressed() {
        webView.apply {
            stopLoading()
            loadUrl("")
        }
        finish()
    }

    /**
     * Example: a delete-account request that the user backs out of ends with RESULT_CANCELED, but
     * after the "Account Deleted" alert the flag is true and RESULT_OK stays. Other request codes
     * leave the result untouched.
     */
    override fun finish() {
        if (isRequestDeleteAccount) {
            if (!isConfirmDeletedAccount) {
                setResult(RESULT_CANCELED)
            }
        }
        super.finish()
    }

    private fun initWebView() {
        // The match ignores case, so "Disclaimer" also takes this branch, while a null or empty
        // type goes to the else branch.
        if (webviewType?.equals("disclaimer", true) == true) {

            webView.apply {
                scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.useWideViewPort = false
                settings.loadWithOverviewMode = false
                settings.builtInZoomControls = true
                settings.textZoom = 100
                settings.setSupportZoom(true)
                // Disclaimer pages only route redirects through App's ad redirect handling, with
                // no loading layer, SSL dialog or alert handling.
                this.webViewClient = object : WebViewHelper.CusWebViewClient() {
                    override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                        return App.instance.handleAdUrlRedirect(this@WebViewActivity, url)
                    }
                }
            }
        } else {
            // For other pages the loading layer is shown from page start until the page finishes
            // or an error arrives.
            webView.apply {
                this.webViewClient = object : WebViewHelper.CusWebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        loadingLayer.display()
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        loadingLayer.dismiss()
                        super.onPageFinished(view, url)
                    }

                    // Super is not called here; dismissing the layer keeps a failed load from
                    // leaving the loading layer on screen.
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        loadingLayer.dismiss()
                    }

                    // The load stays pending until the user picks an option: the first callback
                    // continues it through proceed and the second stops it through cancel.
                    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                        CLog.d(TAG, "onReceivedSslError: $error")
                        AlertsDialog.show(
                                view.context,
                                null,
                                App.instance.translate(getString(R.string.alerts_webview_ssl_error)),
                                { handler.proceed() },
                                { handler.cancel() }
                        )
                    }

                    // Either negative-action marker closes the activity. The finish marker also
                    // marks the deletion confirmed and returns RESULT_OK, but only in the
                    // delete-account flow. For example, a URL containing
                    // "deleteAccountFinishNegativeAction" with the delete request code sets the
                    // flag, sets RESULT_OK and finishes. The URL is still passed to super
                    // afterwards.
                    override fun handleUrlRedirect(view: WebView, url: String): Boolean {
                        CLog.d(TAG, "handleUrlRedirect: $url")
                        if (url.contains("regFormNegativeAction", true) || url.contains("deleteAccountCancelNegativeAction", true)) {
                            this@WebViewActivity.finish()
                        }

                        if (url.contains("deleteAccountFinishNegativeAction", true) && isRequestDeleteAccount){
                            isConfirmDeletedAccount = true
                            setResult(RESULT_OK)
                            finish()
                        }
                        return super.handleUrlRedirect(view, url)
                    }

                    // String overload: "tel:" or "mailto:" found anywhere in the trimmed URL,
                    // ignoring case, opens the dialer or a mail app. It returns true so the
                    // WebView does not load the link itself. Only the mail launch is wrapped in a
                    // catch; a failure there is printed and dropped.
                    override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
                        val url = s?.trim() ?: ""
                        CLog.d(TAG, "shouldOverrideUrlLoading() Url -> $url")
                        return when {
                            url.contains("tel:", true) -> {
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                                true
                            }
                            url.contains("mailto:", true) -> {
                                try {
                                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                true
                            }
                            else -> {
                                super.shouldOverrideUrlLoading(view, url)
                            }
                        }
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // Below Lollipop the URL stays empty, so neither check matches and super
                        // decides.
                        val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) request?.url?.toString()?.trim() ?: "" else ""
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CLog.d(TAG, "shouldOverrideUrlLoading() url -> $url")
                        }
                        return when {
                            url.contains("tel:", true) -> {
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                                true
                            }
                            url.contains("mailto:", true) -> {
                                try {
                                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                true
                            }
                            else -> {
                                super.shouldOverrideUrlLoading(view, request)
                            }
                        }
                    }
                }
                this.webChromeClient = object : WebChromeClient() {
                    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {


                        val alertMessage = message ?: ""


                        CLog.d(TAG, "onJsAlert() -> message : $alertMessage")
                        return when {
                            // When the page reports the deletion, any stored login is cleared and
                            // the result becomes RESULT_OK before the JavaScript alert is
                            // confirmed. The activity stays open, and a later finish keeps
                            // RESULT_OK because the flag is set.
                            alertMessage.contains("Account Deleted", true) && isRequestDeleteAccount -> {
                                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
                                val portfolio = Portfolio(sharedPreferences)
                                if (portfolio.isLoggedIn()) {
                                    portfolio.logout()
                                }
                                isConfirmDeletedAccount = true
                                setResult(RESULT_OK)
                                result?.confirm()
                                true
                            }
                            isRequestDeleteAccount -> {
                                // Other alerts in the delete flow get a translated native dialog,
                                // unless one is already showing or the deletion was confirmed.
                                if (!isDialogShowed && !isConfirmDeletedAccount) {
                                    AlertsDialog.show(
                                            this@WebViewActivity,
                                            "",
                                            App.instance.translate(alertMessage),
                                            { isDialogShowed = false })
                                    isDialogShowed = true
                                }
                                // The alert is confirmed at once, so the page does not wait on the
                                // native dialog.
                                result?.confirm()
                                true
                            }
                            else -> {
                                // Outside the delete-account flow, alerts get the default
                                // WebChromeClient handling.
                                super.onJsAlert(view, url, message, result)
                            }
                        }
                    }
                }
            }
        }

        // Only a link that is not blank is loaded; an empty or whitespace-only extra leaves the
        // view empty.
        link?.let {
            if (it.trim().isNotEmpty()) {
                webView.loadUrl(it)
            }
        }
    }

    /**
     * Returns the screen width in pixels as a percentage of 320, rounded up. For example, a width
     * of 1080 gives 1080 / 320 × 100 = 337.5, which becomes 338.
     */
    protected fun GetWebViewScale(): Int {
        val metrics = DisplayMetrics()
        (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        return Math.ceil(metrics.widthPixels.toDouble() / 320.0 * 100.0).toInt()
    }
}
