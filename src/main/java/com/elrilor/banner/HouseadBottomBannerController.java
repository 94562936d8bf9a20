package com.elrilor.banner;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elrilor.OpenX;

/**
 * A house ad banner: the ad's HTML in a web view in the banner layout. A click on a link goes to
 * the listener's handleHouseadClick; the banner's height is reported once the page has loaded.
 */
public class HouseadBottomBannerController {

    private Context _context;
    private WebView _webview;
    private OpenX.OnOpenXOperationListener _opxListener;

    public HouseadBottomBannerController(Context context, OpenX.OnOpenXOperationListener opxListener) {
        _context = context;
        _opxListener = opxListener;
    }

    /**
     * layout must be non-null. With no HTML the height 0 is reported and nothing is shown.
     */
    public void loadBottomBanner(LinearLayout layout, String html, String target, final OpenX.ADheightInterface heightCallbackInterface, String stockCode) throws NullPointerException {
        if (html == null) {
            if (heightCallbackInterface != null) {
                heightCallbackInterface.callback(0);
            }
            return;
        }

        _webview = new WebView(_context);
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return _opxListener.handleHouseadClick(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (heightCallbackInterface != null) {
                    heightCallbackInterface.callback(view.getHeight());
                }
            }
        });
        layout.addView(_webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void release() {
        if (_webview != null) {
            _webview.destroy();
            _webview = null;
        }
    }
}
