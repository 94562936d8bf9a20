package com.lorvera.sdk.inapp.view.util;

import com.lorvera.sdk.core.view.util.LorveraWebViewMaker;

/**
 * WebView maker for Lorvera customized WebView.
 */
public class LorveraBrowserWebViewMaker extends LorveraWebViewMaker {

}
