/*
 * Loads queued URLs one at a time in a single off-screen WebView. takeLog appends a URL and starts
 * loading when nothing is in progress. After that, each page finish or error loads the next URL,
 * until the queue is empty and the loading flag is cleared. getInstance lazily creates one shared
 * instance, and takeLog and the WebView callbacks share the queue and the flag.
 */
package com.zentetec.on.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetec.on.core.App;
import com.zentetec.on.log.CLog;

import java.util.LinkedList;

public class WebLog {
    private static WebLog _ins;
    private LinkedList<String> _urlList = new LinkedList<>();
    private boolean _logviewIsLoading = false;
    private WebView _logview = null;

    public static WebLog getInstance() {
        // WebView has to be used on the thread that created it, normally the main thread, so
        // getInstance and takeLog need to be called there.
        if(_ins == null) {
            _ins = new WebLog();
        }
        return _ins;
    }

    @SuppressLint("JavascriptInterface")
    public WebLog() {
        // The WebView is built on the application context and is never attached to a layout.
        _logview = new WebView(App.get());
        _logview.getSettings().setAllowFileAccess(true);
        _logview.getSettings().setJavaScriptEnabled(true);
        _logview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _logview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                CLog.INSTANCE.d("weblog", "loaded >> " + url);
                // Finishing a page, with or without an error, is what moves the queue forward.
                tryNextUrl();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                tryNextUrl();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // calls the overload above for a main-frame error only, which moves the queue on
                super.onReceivedError(view, request, error);
            }

            // When the queue is empty, clearing the flag lets the next takeLog start a load
            // directly.
            public synchronized void tryNextUrl() {
                if(!_urlList.isEmpty()) {
                    try {
                        _logview.loadUrl(_urlList.remove());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    _logviewIsLoading = false;
                }
            }
        });
    }

    public void takeLog(String baseUrl) {
        CLog.INSTANCE.d("weblog", "take >> " + baseUrl);
        _urlList.addLast(baseUrl);

        // While a load is running, the URL only waits in the queue for tryNextUrl. For example,
        // three quick calls load the first URL now and the other two after each page finishes or
        // fails.
        if(!_logviewIsLoading && !_urlList.isEmpty()) {
            _logviewIsLoading = true;
            _logview.loadUrl(_urlList.remove());
        }
    }
}
