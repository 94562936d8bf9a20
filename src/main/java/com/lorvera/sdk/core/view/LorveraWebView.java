package com.lorvera.sdk.core.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that renders a Lorvera ad; the banner and popup web views extend it.
 */
public class LorveraWebView extends WebView {

    public LorveraWebView(Context context) {
        super(context);
    }
}
