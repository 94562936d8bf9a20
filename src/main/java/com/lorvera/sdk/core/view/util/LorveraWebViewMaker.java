/*
 * Applies the WebView configuration shared by the banner and popup makers. setupWebViewSetting
 * reads the SDK-wide settings from LorveraManager and picks the popup or banner block by the
 * WebView's class. Each integer flag means on only when it equals 1. When no settings exist, fixed
 * off values are used instead. It then applies fixed choices for JavaScript, zoom, caching,
 * scrollbars, focus and DOM storage.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvera.sdk.core.modal.setting.LorveraSettings;
import com.lorvera.sdk.core.modal.setting.LorveraWebViewSettings;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.manager.LorveraManager;

public abstract class LorveraWebViewMaker {
    public static void setupWebViewSetting(WebView webView, Activity context, boolean isScrollable) {
        // Plugins are switched on only for API 9 through 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        LorveraSettings setting = LorveraManager.getSettings();
        boolean verticalScrollBarEnabled = false;
        if (setting == null) {
            // Without settings, the cache is cleared including disk files, and app cache, the
            // horizontal scrollbar and debugging are all turned off.
            webView.clearCache(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        } else {
            LorveraWebViewSettings webViewSetting = null;
            // Popup WebViews use the in-app browser settings; any other WebView uses the banner
            // settings.
            if (webView instanceof LorveraPopupWebView){
                webViewSetting = setting.getInAppBrowserWebViewSetting();
            } else {
                webViewSetting = setting.getBannerWebViewSetting();
            }

            // Any value other than 1 counts as off, for example 0 or 2 clears only the in-memory
            // cache.
            if (webViewSetting.getClearCache()==1) {
                webView.clearCache(true);
            } else {
                webView.clearCache(false);
            }
            if (webViewSetting.getSetCacheEnable()==1) {
                webView.getSettings().setAppCacheEnabled(true);
            } else {
                webView.getSettings().setAppCacheEnabled(false);
            }
            // Held until later, so the vertical scrollbar stays off when there are no settings.
            verticalScrollBarEnabled = webViewSetting.getVerticalScrollBarEnabled()==1;
            if (webViewSetting.getHorizontalScrollBarEnabled()==1) {
                webView.setHorizontalScrollBarEnabled(true);
            } else {
                webView.setHorizontalScrollBarEnabled(false);
            }

            if (webViewSetting.getEnableChromeDebug()==1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // setWebContentsDebuggingEnabled is static, so it switches debugging for every
                    // WebView in the app process, not only this one.
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(false);
                }
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // isScrollable drives zoom support and wide view port together, while built-in zoom
        // controls stay off either way.
        webView.getSettings().setSupportZoom(isScrollable);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(isScrollable);
        webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        // LOAD_NO_CACHE loads every resource from the network whatever the cache flags above say.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.getSettings().setDomStorageEnabled(true);
    }
}
