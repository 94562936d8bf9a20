/*
 * WebView subclass whose only addition is a constructor that passes the context to WebView.
 */
package com.zentetec.UI.ext;

import android.content.Context;
import android.webkit.WebView;

public class MyWebView extends WebView {


    public MyWebView(Context context) {
        super(context);
    }

}
