/*
 * Builds a banner WebView for an ad and places it inside a LorveraBannerView. create resolves the
 * campaign type from the model and replaces the single static maker. When given an existing view,
 * it builds the WebView first, then the WebViewClient, then the WebChromeClient; both client
 * setups do nothing while the WebView is null, so this order matters. attachBannerWebView then
 * either constructs a new LorveraBannerView without building any WebView, or wires the maker's
 * WebView, clients and layout params into the given view. In that case it also swaps out earlier
 * banner WebViews in its banner layout and re-adds that layout to the view.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraBannerWebChromeClient;
import com.lorvera.sdk.core.view.LorveraBannerWebView;
import com.lorvera.sdk.core.view.LorveraBannerWebViewClient;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.util.Random;

public class LorveraBannerWebViewMaker extends LorveraWebViewMaker {
    private static final String scrollableKey = "isLorveraViewScrollable";
    /**
     * Holds the most recent maker; each create call replaces it with a fresh instance whose fields
     * all start null.
     */
    private static LorveraBannerWebViewMaker currentMaker;
    /**
     * Filled by createWebView and the two setup methods, then read by attachBannerWebView when
     * wiring an existing view.
     */
    private LorveraBannerWebView webView;
    private LorveraBannerWebViewClient webViewClient;
    private LorveraBannerWebChromeClient webChromeClient;
    /**
     * Both layout params are built only in attachBannerWebView, and only for an existing view.
     */
    private RelativeLayout.LayoutParams webLayoutParams;
    private LinearLayout.LayoutParams bannerLayoutParams;

    /**
     * Instances come only from create.
     */
    private LorveraBannerWebViewMaker() {

    }

    public interface LorveraBannerWebViewMakerCallback {
        void didLorveraBannerViewCreated(final LorveraBannerView lorveraView);
    }
    /**
     * create the LorveraBannerWebView according to the view and webview client and webview chrome client
     * @param lorveraView null to create a new LorveraBannerView, otherwise an existing view to attach a new LorveraBannerWebView to.
     * @param lorveraController the sender
     * @param activity the activity to put all the LorveraBannerWebView
     */
    public static LorveraView create(
            final LorveraView lorveraView,
            final LorveraController lorveraController,
            final Activity activity,
            final String adCode,
            final LorveraModal lorveraModal,
            final int position,
            final LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback clientCallback
    ) {
        LorveraLogController.debug("[LorveraBannerWebViewMaker] Start createBannerWebView from " + lorveraController.toString());
        // With no model the banner is treated as an image campaign and stays non-scrollable.
        LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
        boolean canScroll = false;
        if (lorveraModal != null) {
            // The model's type string is one-based: "1" selects the first declared campaign type
            // and "2" the second. A non-numeric string makes parseInt throw NumberFormatException,
            // and an out-of-range number throws ArrayIndexOutOfBoundsException.
            type = LorveraConstant.LorveraBannerCampaignType.values()[(Integer.parseInt(lorveraModal.getType())-1)];
            // Any non-image type passes true to setupWebViewSetting, which turns on zoom support
            // and wide view port.
            canScroll = (type != LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE);
        }
        if (currentMaker != null) {
            currentMaker = null;
        }
        currentMaker = new LorveraBannerWebViewMaker();
        // Only an existing view gets a new WebView here; for a null view, attachBannerWebView
        // builds a LorveraBannerView from the model and position instead.
        if (lorveraView != null) {
            currentMaker.createWebView(activity, canScroll, lorveraModal);
            currentMaker.setupWebViewClient(activity, adCode, type, lorveraController, lorveraModal, clientCallback);
            currentMaker.setupWebChromeClient(activity, type, lorveraModal);
        }
        // lorveraView must be null or a LorveraBannerView, otherwise this cast throws
        // ClassCastException.
        return attachBannerWebView((LorveraBannerView) lorveraView, currentMaker, activity, lorveraModal, position);
    }

    private static LorveraView attachBannerWebView(LorveraBannerView lorveraView, LorveraBannerWebViewMaker bannerWebViewMaker, Activity activity, LorveraModal model, int position) {
        if (lorveraView == null) {
            lorveraView = new LorveraBannerView(activity, model, position);
        } else {
            lorveraView.setLorveraModal(model);
            // Page JavaScript can reach the banner view through a global object named interface.
            bannerWebViewMaker.webView.addJavascriptInterface(lorveraView, "interface");
            final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Both params start at full display width and 1 pixel high, for example 1080 x 1 on a
            // 1080-pixel-wide display; the banner params also pin the layout to the bottom.
            bannerWebViewMaker.bannerLayoutParams = new LinearLayout.LayoutParams(dm.widthPixels, 1);
            bannerWebViewMaker.bannerLayoutParams.gravity = Gravity.BOTTOM;
            bannerWebViewMaker.webLayoutParams = new RelativeLayout.LayoutParams(dm.widthPixels, 1);
            lorveraView.setWebView(bannerWebViewMaker.webView);
            lorveraView.setWebViewClient(bannerWebViewMaker.webViewClient);
            lorveraView.setWebChromeClient(bannerWebViewMaker.webChromeClient);
            lorveraView.setWebLayoutParams(bannerWebViewMaker.webLayoutParams);
            lorveraView.setBannerLayoutParams(bannerWebViewMaker.bannerLayoutParams);

            // Removes children whose runtime class is exactly LorveraBannerWebView before the new
            // WebView is added to the banner layout.
            final int totalCount = lorveraView.getBannerLayout().getChildCount();
            for (int i = 0; i < totalCount; i++) {
                final View tmpView = lorveraView.getBannerLayout().getChildAt(i);
                if (tmpView.getClass().equals(com.lorvera.sdk.core.view.LorveraBannerWebView.class)) {
                    lorveraView.getBannerLayout().removeView(tmpView);
                }
            }

            lorveraView.getBannerLayout().addView(bannerWebViewMaker.webView, bannerWebViewMaker.webLayoutParams);

            // A view can have only one parent, and addView throws IllegalStateException for a
            // child that already has one, so the banner layout is detached first.
            if (lorveraView.getBannerLayout().getParent() != null) {
                ((ViewGroup) lorveraView.getBannerLayout().getParent()).removeView(lorveraView.getBannerLayout());
            }
            lorveraView.addView(lorveraView.getBannerLayout(),bannerWebViewMaker.bannerLayoutParams);
        }

        return lorveraView;
    }

    /**
     * Any WebView this maker already holds is destroyed first, and failures there are only logged.
     * model must be non-null because its type is parsed below with the same one-based mapping as
     * create.
     */
    private void createWebView(Activity activity, boolean isScrollable, LorveraModal model) {
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            LorveraLogController.error("Error: ", e);
        }

        // The onTouchEvent override only forwards to the default handling.
        webView = new LorveraBannerWebView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return super.onTouchEvent(ev);
            }
        };
        this.setupWebViewSetting(webView, activity, isScrollable);
        LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.values()[(Integer.parseInt(model.getType())-1)];
        // Only on API 21 exactly, and only for image or HTML campaigns, the WebView renders on a
        // software layer; every other version and type keeps hardware acceleration.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE || type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML) ){
            LorveraLogController.debug("[LorveraBannerWebViewMaker] disable hardware acceleration......");
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        LorveraLogController.debug("[LorveraBannerWebViewMaker] This device is in Android " + Build.VERSION.SDK_INT + ". The hardware acceleration is " + (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE ? "Enabled" : "Disabled") + "!");

        // A Random built with a fixed seed returns the same first nextInt on every call, so each
        // banner WebView made here gets the same view id.
        final int id = new Random(19890616).nextInt();
        webView.setId(id);

        // INVISIBLE hides the WebView but still reserves its layout space, unlike GONE.
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs createWebView to have run; with no WebView, webViewClient is left as it was.
     * lorveraController must be non-null because its listener is passed to the client.
     */
    private void setupWebViewClient(Activity activity, String adCode, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController lorveraController, LorveraModal lorveraModal,LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback clientCallback) {
        if (webView != null) {
            webViewClient = new LorveraBannerWebViewClient(activity, campaignType, lorveraController, lorveraController.lorveraControllerListener, lorveraModal) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Logs the finished URL, then leaves all handling to the superclass.
                    LorveraLogController.debug("[LorveraBannerWebViewMaker] onPageFinished( url = [" + url + "] )");
                    super.onPageFinished(view, url);
                }
            };
            // The client is bound to the WebView and given the ad code and callback before it is
            // installed.
            webViewClient.setWebView(webView);
            webViewClient.setAdCode(adCode);
            webViewClient.setCallback(clientCallback);
            webView.setWebViewClient(webViewClient);
        }
    }

    /**
     * Like the client setup, this does nothing unless createWebView has already produced a
     * WebView.
     */
    private void setupWebChromeClient(Activity activity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraModal lorveraModal) {
        if (webView != null) {
            webChromeClient = new LorveraBannerWebChromeClient(activity, campaignType, lorveraModal);
            webChromeClient.setLorveraWebView(webView);
            webView.setWebChromeClient(webChromeClient);
        }
    }
}
