/*
 * Opens an in-app browser that loads the URL from the "lorveraBrowserLoadUrl" extra. The campaign
 * type extra and the controller go to the web view and chrome clients. The controller and listener
 * are static and must be set through the two setters before the activity starts; each later call
 * replaces the value for every instance. The listener hears willCloseInAppBrowser in finish,
 * before the activity ends, and didCloseInAppBrowser in onDestroy, after the parent's teardown.
 */
package com.lorvera.sdk.inapp.activity;

import android.os.Bundle;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.view.LorveraWebView;
import com.lorvera.sdk.inapp.view.LorveraBrowserWebChromeClient;
import com.lorvera.sdk.inapp.view.LorveraBrowserWebViewClient;
import com.lorvera.sdk.utilities.LorveraConstant;

/**
 * The in-app browser that LorveraController opens for an ad's link: a web view that loads the
 * "lorveraBrowserLoadUrl" extra and tells the controller's listener when it closes.
 */
public class LorveraBrowserActivity extends LorveraActivity {

	/**
	 * Static, so each browser activity shares one controller and listener, and they stay set after
	 * the activity is gone.
	 */
	private static LorveraController lorveraController;
	private static LorveraControllerListener lorveraControllerListener;

	private String loadUrl;

	public static void setLorveraController(LorveraController pLorveraController) {
		lorveraController = pLorveraController;
	}

	public static void setLorveraControllerListener(LorveraControllerListener pLorveraControllerListener) {
		lorveraControllerListener = pLorveraControllerListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootActivity = this;
		loadUrl = getIntent().getStringExtra("lorveraBrowserLoadUrl");
		LorveraConstant.LorveraBannerCampaignType campaignType =
				(LorveraConstant.LorveraBannerCampaignType) getIntent().getSerializableExtra("lorveraCampaignType");

		LorveraWebView webView = new LorveraWebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		LorveraBrowserWebViewClient webViewClient = new LorveraBrowserWebViewClient(this, campaignType, lorveraController);
		// The client is given the web view before it is attached, so it has the view from the
		// first callback.
		webViewClient.setWebView(webView);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new LorveraBrowserWebChromeClient(this, campaignType));
		setContentView(webView);
		webView.loadUrl(loadUrl);
	}

	@Override
	public void finish() {
		// willClose fires only on finish, while onDestroy also runs when the system destroys the
		// activity without finish, so didClose can arrive alone.
		if (lorveraControllerListener != null) {
			lorveraControllerListener.willCloseInAppBrowser(lorveraController, loadUrl);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lorveraControllerListener != null) {
			lorveraControllerListener.didCloseInAppBrowser(lorveraController, loadUrl);
		}
	}
}
