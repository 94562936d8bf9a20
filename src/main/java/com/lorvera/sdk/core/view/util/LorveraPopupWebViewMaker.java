/*
 * Builds the single popup ad WebView, kept in static fields shared by all callers, and loads its
 * content. createPopupWebView resolves the campaign type, replaces the WebView, and installs a
 * WebViewClient and WebChromeClient bound to it. It then loads either generated image markup or
 * the model's html value. Missing content triggers the error callback and destroy. The
 * page-finished hook tells the caller the popup is ready unless a load error was reported first.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraPopupWebChromeClient;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

public class LorveraPopupWebViewMaker extends LorveraWebViewMaker {
    /**
     * didLorveraPopupWebViewCreated fires from the client's onPageFinished, while
     * onLorveraPopupWebViewError fires when the required content is missing.
     */
    public interface LorveraPopupWebViewMakerCallback {
        void didLorveraPopupWebViewCreated();
        void onLorveraPopupWebViewError();
    }

    /**
     * These are static, so one popup WebView and its clients exist at a time; each
     * createPopupWebView replaces all three and destroy clears them.
     */
    public static LorveraPopupWebView lorveraPopupWebView;
    public static LorveraPopupWebViewClient lorveraPopupWebViewClient;
    public static LorveraPopupWebChromeClient lorveraPopupWebChromeClient;

    /**
     * create the LorveraPopupWebView according to the view and webview client and webview chrome client and data
     * @param lorveraController the sender
     * @param activity the activity to put all the LorveraPopupWebView
     * @param width the display width
     * @param height the display height
     */
    public static void createPopupWebView(
            final LorveraController lorveraController,
            final Activity activity,
            final String adCode,
            final LorveraModal lorveraModal,
            final int width,
            final int height,
            final LorveraPopupWebViewMakerCallback callback,
            final LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback clientCallback,
            final boolean isScrollable
    ) {
        // lorveraController must be non-null: it is dereferenced here, in the client setup and in
        // both load methods.
        LorveraLogController.debug("[LorveraPopupWebViewMaker] Start createPopupWebView from " + lorveraController.toString());
        // Stays true unless the matching load branch below finds its content missing.
        boolean hasData = true;
        // HTML and MRAID content get zoom and wide view port, image content does not
        boolean scrollable = false;
        LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
        if (lorveraModal != null) {
            // One-based as in the banner maker: "1" selects the first declared type, and a bad
            // string throws from parseInt or the array index.
            type = LorveraConstant.LorveraBannerCampaignType.values()[(Integer.parseInt(lorveraModal.getType())-1)];
            if (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML || type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID)
            {
                scrollable = true;
            }
            else if (type != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
                if (lorveraModal.getHtml() != null && !lorveraModal.getHtml().trim().isEmpty()) {
                    scrollable = true;
                    type = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML;
                }
                else {
                    type = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
                }
            }
        }
        // setupWebView must come first because both client setups skip when the WebView is null;
        // both clients are installed before any content is loaded.
        setupWebView(activity, scrollable);
        setupWebViewClient(activity, adCode, type, lorveraController, lorveraModal, callback, clientCallback);
        setupWebChromeClient(activity, type, lorveraModal);

        // A null model leaves type as image, so hasData becomes false, the error callback fires
        // and everything is destroyed.
        if (type.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE)) {
            hasData = (lorveraModal != null && lorveraModal.getImg() != null);
            if (hasData) {
                loadImageCampaign(lorveraModal, width, height, lorveraController);
            }
        }
        else if (type.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML)) {
            hasData = (lorveraModal != null && lorveraModal.getHtml() != null);
            if (hasData) {
                loadHtmlCampaign(lorveraModal, lorveraController);
            }
        }
        else if (type.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID)){
            // MRAID is loaded exactly like HTML, from the model's html value.
            hasData = (lorveraModal != null && lorveraModal.getHtml() != null);
            if(hasData) {
                loadHtmlCampaign(lorveraModal,lorveraController);
            }
        }
        if (!hasData) {
            LorveraLogController.error("[LorveraPopupWebViewMaker] Required content is null!, nothing can be loaded");
            if (callback != null) {
                callback.onLorveraPopupWebViewError();
            }
            // Tears down the WebView and clients built above, since nothing was loaded into them.
            destroy();
        }
    }

    /**
     * Each reference is checked for null, so calling this again after a teardown does nothing. An
     * exception from the WebView's destroy is logged and skips the null assignments after it.
     */
    public static void destroy() {
        try {
            if (lorveraPopupWebView != null) {
                lorveraPopupWebView.destroy();
                lorveraPopupWebView = null;
            }
            if (lorveraPopupWebViewClient != null) {
                lorveraPopupWebViewClient = null;
            }
            if (lorveraPopupWebChromeClient != null) {
                lorveraPopupWebChromeClient = null;
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraPopupWebViewMaker] destroy()", e);
        }
    }

    /**
     * The previous popup WebView is destroyed before being replaced, with failures only logged;
     * the new one then gets the shared settings.
     */
    private static void setupWebView(Activity activity, boolean isScrollable) {
        try {
            if (lorveraPopupWebView != null) {
                lorveraPopupWebView.destroy();
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraPopupWebViewMaker] setupWebView()", e);
        }

        lorveraPopupWebView = new LorveraPopupWebView(activity);
        setupWebViewSetting(lorveraPopupWebView, activity, isScrollable);
    }

    private static void setupWebViewClient(
            final Activity activity,
            final String adCode,
            final LorveraConstant.LorveraBannerCampaignType campaignType,
            final LorveraController lorveraController,
            final LorveraModal lorveraModal,
            final LorveraPopupWebViewMakerCallback callback,
            final LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback clientCallback
    )
    {
        if (lorveraPopupWebView != null) {
            lorveraPopupWebViewClient = new LorveraPopupWebViewClient(activity, campaignType, lorveraController, lorveraController.lorveraControllerListener, lorveraModal) {
                // Each createPopupWebView builds a new client, so every new popup starts with this
                // flag false.
                private boolean hasError = false;
                @Override
                public void onPageFinished(WebView view, String url) {
                    LorveraLogController.debug("[LorveraPopupWebViewMaker] onPageFinished( url = [" + url + "] )");
                    // Once an error has been reported, later page finishes no longer signal
                    // creation; with a null callback nothing is signalled either way.
                    if (callback != null && !hasError) {
                        LorveraLogController.debug("[LorveraPopupWebViewMaker] lorveraPopupWebViewMakerCallback.onLorveraPopupLoadPageFinished from " + lorveraController.toString());
                        callback.didLorveraPopupWebViewCreated();
                    }
                    // The caller is notified before the superclass handles the finished page.
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Set after the superclass handles the error; onPageFinished reads it.
                    hasError = true;
                }
            };
            // The client gets its WebView, ad code and client callback before it is installed on
            // the WebView.
            lorveraPopupWebViewClient.setWebView(lorveraPopupWebView);
            lorveraPopupWebViewClient.setAdCode(adCode);
            lorveraPopupWebViewClient.setCallback(clientCallback);
            lorveraPopupWebView.setWebViewClient(lorveraPopupWebViewClient);
        }
    }

    private static void setupWebChromeClient(
            final Activity activity,
            final LorveraConstant.LorveraBannerCampaignType campaignType,
            final LorveraModal lorveraModal
    ) {
        if(lorveraPopupWebView != null) {
            lorveraPopupWebChromeClient = new LorveraPopupWebChromeClient(activity, campaignType, lorveraModal);
            lorveraPopupWebChromeClient.setLorveraWebView(lorveraPopupWebView);
            lorveraPopupWebView.setWebChromeClient(lorveraPopupWebChromeClient);
        }
    }

    /**
     * Generates HTML from the image, target URL and display size with LorveraUtil.makePopup, and
     * loads it as inline data.
     */
    private static void loadImageCampaign(LorveraModal lorveraModal, int width, int height, LorveraController lorveraController) {
        LorveraLogController.debug("[LorveraPopupWebViewMaker] loadImageCampaign from " + lorveraController.toString());

        // Nothing is loaded unless both the popup WebView and its client exist.
        if (lorveraPopupWebViewClient != null && lorveraPopupWebView != null) {
            final String loadData = LorveraUtil.makePopup(lorveraModal.getImg(), lorveraModal.getUrl(), width, height);
            final String mime = "text/html";
            final String code = "utf-8";


            // With a null base URL the data loads as about:blank, so relative links in the markup
            // have no real base to resolve against.
            lorveraPopupWebView.loadDataWithBaseURL(null, loadData, mime, code, null);
        }
    }

    private static void loadHtmlCampaign(LorveraModal lorveraModal, LorveraController lorveraController) {
        LorveraLogController.debug("[LorveraPopupWebViewMaker] loadHTMLCampaign from " + lorveraController.toString());

        if (lorveraPopupWebView != null && lorveraPopupWebViewClient != null) {
            // The model's html value goes to loadUrl, so it is loaded as an address rather than as
            // inline markup.
            lorveraPopupWebView.loadUrl(lorveraModal.getHtml());
        }
    }
}
