/*
 * Routes the URLs a popup ad's WebView tries to open. Each URL is classified by
 * LorveraClickHandler, and the class decides whether to open a browser, store, SMS, dial, email or
 * video screen, or to forward an MRAID or Lorvera command to the popup activity.
 * shouldOverrideUrlLoading handles navigations started inside the page. openUrl handles
 * percent-encoded URLs passed in from outside. For banner action links, openUrl resolves an HTTP
 * redirect on a background task and feeds the Location back into itself. All branches act on the
 * inherited rootActivity, which setPopupActivity replaces. readyToHidePopup and didHidePopup tell
 * the listener and controller about closing, in that order.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class LorveraPopupWebViewClient extends LorveraWebViewClient {

    /**
     * Prefixes that openNewWebViewIntent checks after the superclass has handled a URL; a match
     * closes the popup activity.
     */
    private String[] internalUrlPrefixes = LorveraConstant.INTERNAL_URL_PREFIX_LIST;

    /**
     * Declares no members beyond WebViewCallback, so it only gives popup callers a type of their
     * own for the same callbacks.
     */
    public interface LorveraPopupWebViewClientCallback extends WebViewCallback {
    }

    /**
     * Hands every argument to the superclass. rootActivity, lorveraController,
     * lorveraControllerListener, lorveraModal, webViewClientCallback and webView are all inherited
     * from it, because none is declared here.
     */
    public LorveraPopupWebViewClient(Activity rootActivity,
                                    LorveraConstant.LorveraBannerCampaignType bannerCampaignType,
                                    LorveraController controller,
                                    LorveraControllerListener listener,
                                    LorveraModal modal) {
        super(rootActivity, bannerCampaignType, controller, listener, modal);
    }

    /**
     * Replaces the activity that every branch acts on. The queued MRAID and Lorvera command
     * runnables keep re-posting until this holds a LorveraPopupActivity, so calling this setter is
     * what lets them dispatch.
     */
    public void setPopupActivity(Activity activity) {
        this.rootActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL whose text begins with the modal's HTML string is not overridden, so the WebView
        // loads it itself. When getHtml is null, this check is skipped and classification decides.
        if (lorveraModal.getHtml() != null && url.startsWith(lorveraModal.getHtml())){
            return false;
        }
        // Each case below either returns true, so the WebView does not load the URL, or breaks to
        // the final return false, so the WebView loads it as usual. BANNER_ACTION_LINK,
        // YOUTUBE_LINK, ERROR and unknown types take the second path.
        LorveraConstant.LorveraWebRequestActionType lorveraWebRequestActionType = LorveraClickHandler.getLorveraWebRequestActionType(url);
        switch (lorveraWebRequestActionType){
            case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK]" + url);
                // With no callback, nothing opens and the popup stays, yet the URL is still
                // swallowed by the return true below.
                if (webViewClientCallback != null){
                    webViewClientCallback.createLorveraBrowserActivity(url);
                    // The popup is closed only after the in-app browser has been requested, so the
                    // browser opens while the ad goes away.
                    if (rootActivity != null) {
                        rootActivity.finish();
                    }
                }
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + url);
                // The no-argument Handler binds to this thread's Looper, which is the UI thread
                // for WebViewClient callbacks. The runnable checks once a second and re-posts
                // itself until rootActivity is a LorveraPopupActivity. Only then does it dispatch,
                // so commands from an ad shown before setPopupActivity are held, not dropped.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(rootActivity instanceof LorveraPopupActivity) {
                            dispatchMraidCommand(url);
                        } else {
                            handler2.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + url);
                // Same one-second polling as the MRAID branch, but the held URL goes to
                // handleLorveraBannerEvent instead.
                final Handler handlerLorvera = new Handler();
                handlerLorvera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(rootActivity instanceof LorveraPopupActivity) {
                            dispatchLorveraCommand(url);
                        } else {
                            handlerLorvera.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                return true;
            // Plain HTTP links and external links take the same path: both leave the app for the
            // system browser.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK]" + url);
                LorveraClickHandler.openExternalBrowser(url, rootActivity);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK]" + url);
                // The callback gets the URL with the internal prefix cut off. Then
                // defaultConfirmText finishes the popup. Without a callback, neither happens.
                if (webViewClientCallback != null){
                    webViewClientCallback.openInternalCallBack(
                            LorveraClickHandler.cropInternalPrefix(url));
                    defaultConfirmText();
                }
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK]" + url);
                LorveraClickHandler.openExternalBrowser(url, rootActivity);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK]" + url);
                // The click is reported, and then the break lets the WebView follow the link
                // itself. openUrl treats the same type by resolving a redirect instead.
                if (webViewClientCallback != null){
                    webViewClientCallback.webViewDidClick();
                }
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK]" + url);
                LorveraClickHandler.openGooglePlay(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK]" + url);
                LorveraClickHandler.openSMSRequest(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK]" + url);
                LorveraClickHandler.openDialRequest(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK]" + url);
                // The video player broadcast receiver is created before the player is started, so
                // events from the player have a receiver to reach.
                lorveraController.createVideoPlayerBroadcastReceiver();
                LorveraClickHandler.openVideoPlayer(url, rootActivity);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK]" + url);
                // The WebView loads YouTube links here. openUrl sends the same type to the
                // external browser.
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK]" + url);
                LorveraClickHandler.openEmailRequest(url, rootActivity, lorveraModal);
                return true;
            // Unclassifiable URLs are logged and left to the WebView, like unknown types.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                        "LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR]" + url);
                break;
            default:
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LorveraLogController.debug("[LorveraPopupWebViewClient] onPageFinished(), url = " + url, this);
        // Logs first, then keeps the superclass's page-finished handling unchanged.
        super.onPageFinished(view, url);
    }

    /**
     * Returns the same inherited listener that readyToHidePopup notifies.
     */
    public LorveraControllerListener getLorveraBannerControllerListener() {
        return lorveraControllerListener;
    }

    public LorveraController getLorveraController() {
        return lorveraController;
    }

    /**
     * The listener hears willHideBanner before the controller is told the popup may hide. Each is
     * null-checked on its own, so one can be missing.
     */
    public void readyToHidePopup() {
        if (this.lorveraControllerListener != null) {
            this.lorveraControllerListener.willHideBanner(this.lorveraController);
        }

        if (this.lorveraController != null) {
            this.lorveraController.popupIsReadyToHide();
        }
    }

    /**
     * Unlike readyToHidePopup, this has no null check, so lorveraController must be set before the
     * popup is closed. The controller learns of the close before the inherited didHide runs.
     */
    public void didHidePopup() {
        this.lorveraController.popupWasClosed();
        didHide();
    }

    /**
     * Closes the popup after an internal link has been handed to the callback, in both
     * shouldOverrideUrlLoading and openUrl. A null rootActivity is skipped.
     */
    private void defaultConfirmText() {
        if (rootActivity != null) {
            rootActivity.finish();
        }
    }

    @Override
    protected void openNewWebViewIntent(String url) {
        // The superclass opens the URL first, so the popup is finished only after that request has
        // been made.
        super.openNewWebViewIntent(url);
        for (int i = 0; i < internalUrlPrefixes.length; i++) {
            // The loop stops at the first matching prefix, so the popup is finished at most once.
            // When nothing matches, it stays open.
            if (url.startsWith(internalUrlPrefixes[i])) {
                rootActivity.finish();
                return;
            }
        }
    }

    /**
     * Only reached from the polling runnables after their instanceof check, which is what keeps
     * this cast from failing.
     */
    private void dispatchMraidCommand(String url) {
        LorveraLogController.debug("[LorveraPopupWebViewClient] parseCommandUrl url :" + url);
        ((LorveraPopupActivity)rootActivity).handleMRAIDBannerEvent(url);
    }

    private void dispatchLorveraCommand(String url) {
        LorveraLogController.debug("[LorveraPopupWebViewClient] parseLorveraCommandUrl url :" + url);
        ((LorveraPopupActivity)rootActivity).handleLorveraBannerEvent(url);
    }

    public void openUrl(String url){
        LorveraLogController.debug("[LorveraPopupWebViewClient] openUrl()");
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below only
            // satisfies the checked exception.
            final String trueUrl = URLDecoder.decode(url, "UTF-8");
            LorveraLogController.debug("[LorveraPopupWebViewClient] openUrl() Url :" + trueUrl);
            LorveraConstant.LorveraWebRequestActionType lorveraWebRequestActionType = LorveraClickHandler.getLorveraWebRequestActionType(trueUrl);
            switch (lorveraWebRequestActionType){
                case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK]" + trueUrl);
                    if (webViewClientCallback != null){
                        webViewClientCallback.createLorveraBrowserActivity(trueUrl);
                        if (rootActivity != null) {
                            rootActivity.finish();
                        }
                    }
                    // Same as in shouldOverrideUrlLoading: the in-app browser opens and the popup
                    // closes only when a callback is set.
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + trueUrl);
                    // new Handler() needs a Looper on the calling thread. openUrl must therefore
                    // run on a thread that has one, such as the UI thread that
                    // RedirectResolverTask's onPostExecute uses.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(rootActivity instanceof LorveraPopupActivity) {
                                dispatchMraidCommand(trueUrl);
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + trueUrl);
                    final Handler handlerLorvera = new Handler();
                    handlerLorvera.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(rootActivity instanceof LorveraPopupActivity) {
                                dispatchLorveraCommand(trueUrl);
                            } else {
                                handlerLorvera.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK]" + trueUrl);
                    LorveraClickHandler.openExternalBrowser(trueUrl, rootActivity);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK]" + trueUrl);
                    if (webViewClientCallback != null){
                        webViewClientCallback.openInternalCallBack(LorveraClickHandler.cropInternalPrefix(trueUrl));
                        defaultConfirmText();
                    }
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK]" + trueUrl);
                    LorveraClickHandler.openExternalBrowser(trueUrl, rootActivity);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK]" + trueUrl);
                    // No WebView is loading this URL here, so instead of letting it navigate, the
                    // link's redirect target is fetched and routed through openUrl again.
                    resolveRedirect(trueUrl);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK]" + trueUrl);
                    LorveraClickHandler.openGooglePlay(trueUrl, rootActivity, lorveraModal);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK]" + trueUrl);
                    // After the SMS or dial screen is opened, the popup is closed through an MRAID
                    // close event. rootActivity must be a LorveraPopupActivity here, or the cast
                    // throws.
                    LorveraClickHandler.openSMSRequest(trueUrl, rootActivity, lorveraModal);

                    ((LorveraPopupActivity)rootActivity).handleMRAIDBannerEvent("mraid://close");
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK]" + trueUrl);
                    // As with SMS, the dial screen is opened first and then the popup is closed
                    // with an MRAID close event, which needs rootActivity to be a
                    // LorveraPopupActivity.
                    LorveraClickHandler.openDialRequest(trueUrl, rootActivity, lorveraModal);

                    ((LorveraPopupActivity)rootActivity).handleMRAIDBannerEvent("mraid://close");
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK]" + trueUrl);
                    lorveraController.createVideoPlayerBroadcastReceiver();
                    LorveraClickHandler.openVideoPlayer(trueUrl, rootActivity);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK]" + trueUrl);
                    // Here YouTube links go to the external browser, while
                    // shouldOverrideUrlLoading lets the WebView load them.
                    LorveraClickHandler.openExternalBrowser(trueUrl, rootActivity);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK]" + trueUrl);
                    LorveraClickHandler.openEmailRequest(trueUrl, rootActivity, lorveraModal);
                    break;
                case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                    LorveraLogController.debug("[[LorveraPopupWebViewClient] shouldOverrideUrlLoading: " +
                            "LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR]" + trueUrl);
                    break;
                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new task is created for each call, because an AsyncTask instance can be executed only
     * once. execute must be called from the UI thread.
     */
    private void resolveRedirect(final String url) {
        LorveraLogController.debug("url: " + url, this);
        new RedirectResolverTask().execute(url);
    }

    /**
     * Runs script in the inherited webView, which must be set before this is called.
     */
    public void injectJavaScript(String js) {
        runJavaScript(webView, js);
    }

    private void runJavaScript(final WebView webview, String js) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the WebView.
        if (!TextUtils.isEmpty(js)) {
            // evaluateJavascript exists from KitKat (API 19) on. Older versions run the script
            // through a javascript: URL, which gives no result back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + js);
                webview.evaluateJavascript(js,
                        new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String s) {
                                ignoreResult(s);
                            }

                            private void ignoreResult(String s) {
                                // Discard the return value
                            }
                        });
            } else {
                LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + js);
                webview.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * doInBackground does the network request off the UI thread. onPostExecute runs on the UI
     * thread, which openUrl needs for its Handlers and for starting activities.
     */
    class RedirectResolverTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return getRedirectLocation(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            openResolvedUrl(result);
        }

        protected String getRedirectLocation(String... url) {
            String location = null;
            String imgURL = url[0];

            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) (new URL(imgURL).openConnection());
                // Without this, HttpURLConnection would follow the redirect itself, and the final
                // response would usually carry no Location header to read.
                con.setInstanceFollowRedirects(false);
                con.connect();
                location = con.getHeaderField("Location");
            } catch (Exception e) {
                LorveraLogController.error("RequestTask", e, LorveraPopupWebViewClient.this);
            } finally {
                if (con != null) {
                    // Disconnecting in finally releases the connection whether the request worked
                    // or threw.
                    con.disconnect();
                }
            }

            return location;
        }

        protected void openResolvedUrl(String result) {
            // Calls AsyncTask's own onPostExecute, not the override above, so this does not
            // recurse.
            super.onPostExecute(result);
            if (result != null) {
                // openUrl decodes its argument once; the Location is a plain URL, so it is encoded
                // here to reach openUrl unchanged.
                openUrl(Uri.encode(result));
            } else {
                // A null result comes from a failed request or a missing Location header. Either
                // way it is only logged and no URL is opened.
                LorveraLogController.error("RequestTask error result == null", LorveraPopupWebViewClient.this);
            }
        }

    }
}
