package com.zentetec.openx.tools;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/** The WebView that shows an ad page. */
public class AdWebView extends WebView {

	/** A screen that plays an ad's HTML5 video in the native player. */
	public interface VideoEnabledWebViewObserver {
		void html5VideoStarting(String _videoUrl);
	}

	public AdWebView(Context context) {
		super(context);
	}

	public void setHardwareAcceleration(boolean _on) {
		setLayerType(_on ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
	}
}
