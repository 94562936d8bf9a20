/*
 * Handles each URL that a banner ad's WebView tries to open, and each URL passed in through
 * openUrl, by classifying it with LorveraClickHandler and sending it to the banner view, the
 * controller, the callback or an outside app. shouldOverrideUrlLoading answers the WebView: true
 * means the URL was consumed here, and false means the WebView loads it itself. openUrl decodes
 * its argument first and returns nothing. For banner action links, openUrl resolves one redirect
 * on a background RedirectResolverTask, and the Location header comes back into openUrl on the
 * main thread.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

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

/**
 * WebViewClient for a banner ad. It routes each requested URL by its Lorvera action type, and uses
 * the bannerClicked and loadFailed flags to decide whether a finished page counts as the banner's
 * own load. setBannerView must be called before any link branch or onPageFinished runs, because
 * those dereference bannerView.
 */
public class LorveraBannerWebViewClient extends LorveraWebViewClient {

    /**
     * Adds a page-finished event to WebViewCallback; onPageFinished fires it only while neither
     * bannerClicked nor loadFailed is set.
     */
    public interface LorveraBannerWebViewClientCallback extends WebViewCallback{
        void bannerWebViewDidPageFinished();
    }

    /**
     * Set through setCallback or directly, since it is public. While it is null, the click,
     * internal-link, in-app-browser and normal-http branches do nothing beyond consuming the URL.
     */
    public LorveraBannerWebViewClientCallback bannerWebViewClientCallback;
    private LorveraBannerView bannerView;

    /**
     * Set by a banner action link in either shouldOverrideUrlLoading or openUrl. No code here
     * resets it, so once it is true, every later onPageFinished skips
     * bannerWebViewDidPageFinished.
     */
    private boolean bannerClicked = false;
    /**
     * Set only in onReceivedError, and only when a callback exists. No code here resets it.
     */
    private boolean loadFailed = false;
    private boolean bannerShown = false;


    /**
     * All arguments go to the superclass; rootActivity, lorveraController, lorveraModal and
     * webView used below are inherited from it. bannerView is not set here.
     */
    public LorveraBannerWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType,
                                     LorveraController controller, LorveraControllerListener lorveraWebViewClientListener,
                                     LorveraModal lorveraModal) {
        super(rootActivity,bannerCampaignType,controller,lorveraWebViewClientListener,lorveraModal);
    }

    public void setBannerView(LorveraBannerView BannerView) {
        this.bannerView = BannerView;
    }

    public void setBannerShown(boolean bannerShown) {
        this.bannerShown = bannerShown;
    }

    public void setCallback(LorveraBannerWebViewClientCallback callback) {
        this.bannerWebViewClientCallback = callback;
    }

    /**
     * Returning true stops the WebView from loading url; returning false lets it navigate there.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        LorveraLogController.debug("[LorveraBannerWebViewClient] shouldOverrideUrlLoading url : " + url);


        // A url that starts with the modal's getHtml() value is loaded as-is without being
        // classified. For example, if getHtml() returned "abc", then "abcdef" passes, while a null
        // getHtml() skips this check.
        if(lorveraModal.getHtml() != null && url.startsWith(lorveraModal.getHtml()))
            return false;

        // Any type not listed below reaches default and returns false, so the WebView loads it.
        switch (LorveraClickHandler.getLorveraWebRequestActionType(url)) {
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + url);
                handleMraidCommandUrl(url);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + url);
                handleLorveraCommandUrl(url);
                return true;
            // The click is reported and flagged, but false lets the WebView load the link itself.
            // When that navigation finishes, onPageFinished sees bannerClicked and does not report
            // a banner load.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK] " + url);
                if (bannerWebViewClientCallback != null) {
                    bannerWebViewClientCallback.webViewDidClick();
                }
                this.bannerClicked = true;
                return false;
            // Here a YouTube link loads inside the banner WebView, whereas openUrl opens it in the
            // external browser.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK] " + url);
                return false;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK] " + url);
                // Each branch that leaves for another app stops the banner auto reload first.
                // These branches dereference bannerView, so setBannerView must already have run.
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                LorveraClickHandler.openExternalBrowser(url, rootActivity);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK] " + url);
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                LorveraClickHandler.openEmailRequest(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK] " + url);
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                LorveraClickHandler.openDialRequest(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK] " + url);
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                LorveraClickHandler.openSMSRequest(url, rootActivity, lorveraModal);
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK] " + url);
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                LorveraClickHandler.openGooglePlay(url, rootActivity, lorveraModal);
                return true;
            // The internal prefix is cropped before the callback gets the URL. The URL is consumed
            // even when no callback is set.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK] " + url);
                if (bannerWebViewClientCallback != null) {
                    bannerWebViewClientCallback.openInternalCallBack(LorveraClickHandler.cropInternalPrefix(url));
                }
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK] " + url);
                if (bannerWebViewClientCallback != null) {
                    bannerWebViewClientCallback.createLorveraBrowserActivity(url);
                }
                return true;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK] " + url);
                bannerView.lorveraController.stopLorveraBannerAutoReload();
                lorveraController.createVideoPlayerBroadcastReceiver();
                LorveraClickHandler.openVideoPlayer(url, rootActivity);
                return true;
            // The browser opens only when a callback is set. Without one, the URL is still
            // consumed and nothing opens.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK] " + url);
                if (bannerWebViewClientCallback != null) {
                    bannerView.lorveraController.stopLorveraBannerAutoReload();
                    LorveraClickHandler.openExternalBrowser(url, rootActivity);
                }
                return true;
            // An error classification returns false, so the WebView tries to load the URL anyway.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR] " + url);
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs for each finished page, including navigations started by a click. Only the callback
     * notification is gated by the flags; the resize, the server settings and the MRAID handling
     * below run every time.
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        LorveraLogController.debug("[LorveraBannerWebViewClient] onPageFinished(), url = " + url);
        super.onPageFinished(view, url);
        // These calls act on the inherited webView field, not on the view parameter.
        webView.setClickable(false);
        webView.setFocusable(false);

        if (bannerWebViewClientCallback != null && !bannerClicked && !loadFailed) {
            bannerWebViewClientCallback.bannerWebViewDidPageFinished();
        }

        // bannerView is dereferenced without a null check, so setBannerView must precede the first
        // finished page.
        bannerView.resizeHeight();
        bannerView.applyServerSetting();
        if (bannerView.bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
            LorveraLogController.debug("[LorveraBannerWebViewClient] handleMRAIDBanner ");
            bannerView.handleMRAIDBanner();
        }
    }

    /**
     * When no callback is set, nothing beyond the superclass handling happens: the banner stays
     * visible and loadFailed stays false.
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (bannerWebViewClientCallback != null) {
            this.loadFailed = true;
            bannerWebViewClientCallback.webViewLoadFailed();
            bannerView.setVisibility(View.GONE);
        }
    }



    /**
     * MRAID command URLs are passed whole to the banner view for parsing.
     */
    private void handleMraidCommandUrl(String url) {
        LorveraLogController.debug("[LorveraBannerWebViewClient] parseCommandUrl url :" + url);
        bannerView.handleMRAIDBannerEvent(url);
    }

    private void handleLorveraCommandUrl(String url) {
        LorveraLogController.debug("[LorveraBannerWebViewClient] parseLorveraCommandUrl url :" + url);
        bannerView.handleLorveraBannerEvent(url);
    }

    public void openUrl(String rawUrl) {
        LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl()");


        String decodeUrl = null;

        try {
            decodeUrl = URLDecoder.decode(rawUrl, "UTF-8");
        LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl() Url :" + decodeUrl);
            // Compared with shouldOverrideUrlLoading, this switch has no getHtml() prefix check
            // and no click callback. It follows redirects for action links, opens YouTube
            // externally, and closes the MRAID banner after tel and sms links.
            switch (LorveraClickHandler.getLorveraWebRequestActionType(decodeUrl)) {
                case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + decodeUrl);
                    handleMraidCommandUrl(decodeUrl);
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + decodeUrl);
                    handleLorveraCommandUrl(decodeUrl);
                    break;

                // The redirect is resolved asynchronously, but bannerClicked is set at once,
                // before the task finishes. If the resolved Location is another action link, this
                // branch runs again for it.
                case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK] " + decodeUrl);

                    followRedirect(decodeUrl);

                    bannerClicked = true;
                    break;

                // Unlike the WebView path, a YouTube link here goes to the external browser.
                case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();
                    LorveraClickHandler.openExternalBrowser(decodeUrl, rootActivity);
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:

                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();
                    LorveraClickHandler.openExternalBrowser(decodeUrl, rootActivity);

                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();

                    LorveraClickHandler.openEmailRequest(decodeUrl, rootActivity, lorveraModal);
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();

                    LorveraClickHandler.openDialRequest(decodeUrl, rootActivity, lorveraModal);
                    //call 'mraid://close' after launching the external Dialer
                    bannerView.handleMRAIDBannerEvent("mraid://close");
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();

                    LorveraClickHandler.openSMSRequest(decodeUrl, rootActivity, lorveraModal);

                    //call 'mraid://close' after launching the external SMS composer
                    bannerView.handleMRAIDBannerEvent("mraid://close");
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();

                    LorveraClickHandler.openGooglePlay(decodeUrl, rootActivity, lorveraModal);
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK] " + decodeUrl);

                    if (bannerWebViewClientCallback != null) {
                        bannerWebViewClientCallback.openInternalCallBack(LorveraClickHandler.cropInternalPrefix(decodeUrl));
                    }

                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK] " + decodeUrl);
                    if (bannerWebViewClientCallback != null) {
                        bannerWebViewClientCallback.createLorveraBrowserActivity(decodeUrl);
                    }

                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK] " + decodeUrl);
                    bannerView.lorveraController.stopLorveraBannerAutoReload();
                    lorveraController.createVideoPlayerBroadcastReceiver();
                    LorveraClickHandler.openVideoPlayer(decodeUrl, rootActivity);
                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK] " + decodeUrl);
                    if (bannerWebViewClientCallback != null) {
                        bannerView.lorveraController.stopLorveraBannerAutoReload();
                        LorveraClickHandler.openExternalBrowser(decodeUrl, rootActivity);
                    }


                    break;

                case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                    LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR] " + decodeUrl);
                    break;
                default:
                    break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns immediately; the result is delivered later on the main thread through
     * RedirectResolverTask.onPostExecute.
     */
    private void followRedirect(String url) {
        LorveraLogController.debug("url: " + url, this);
        RedirectResolverTask redirectResolveTask = new RedirectResolverTask();
        redirectResolveTask.execute(new String[]{url});
    }

    /**
     * Runs the script in the inherited webView, not in a view passed by the caller.
     */
    public void injectJavaScript(String js) {
        evaluateScript(webView, js);
    }

    private void evaluateScript(WebView webView, String js)
    {
        // Null or empty scripts are skipped by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(js)) {
            // evaluateJavascript exists from KitKat (API 19); older versions run the script by
            // loading a "javascript:" URL. In both paths the script's result is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + js);
                webView.evaluateJavascript(js, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleResult((String)o);
                    }

                    public void handleResult(String s) {
                    }
                });
            } else {
                LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + js);
                webView.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * A raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main
     * thread. It is an inner, non-static class so that it can call openUrl on the enclosing
     * client.
     */
    class RedirectResolverTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objs) {
            // followRedirect passes a String[] to the raw execute(Object...). A String[] is
            // already an Object[], so it arrives as the varargs array itself and this cast
            // succeeds.
            return this.resolveLocation((String[]) objs);
        }

        @Override
        protected void onPostExecute(Object obj) {
            this.openResolvedUrl((String) obj);
        }

        /**
         * Makes one request and returns the Location header of the first response. It returns null
         * when that header is absent, for example on a 200 response, and also when any exception
         * occurs, which is logged.
         */
        protected String resolveLocation(String... args) {
            String result = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Without this setting, HttpURLConnection follows the redirect itself, and the
                // final response would normally carry no Location header.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                result = conn.getHeaderField("Location");
            } catch (Exception e) {
                LorveraLogController.error("RequestTask", e, LorveraBannerWebViewClient.this);
            }

            return result;
        }

        protected void openResolvedUrl(String result) {
            super.onPostExecute(result);
            // With a null result the click leads nowhere; it is only logged.
            if (result != null) {
                // openUrl decodes its argument once; the Location is a plain URL, so it is encoded
                // here to reach openUrl unchanged.
                openUrl(Uri.encode(result));
            } else {
                LorveraLogController.error("RequestTask error result == null", LorveraBannerWebViewClient.this);
            }
        }

    }


}
