/*
 * Routes each navigation in a popup WebView in the same order as the banner client: the bean's own
 * html prefix, ad API calls, URLs for a new intent, reloads judged by the hit test and touch flag,
 * and then an in-app browser. Opening the in-app browser finishes the popup activity, and so does
 * opening a new intent for a URL that matches one of the internal prefixes. setPopupActivity
 * replaces the activity that gets finished.
 */
package com.lorvera.android.webview.client;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.android.LorveraBannerControllerListener;
import com.lorvera.android.LorveraConstant;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.tools.LorveraLogController;

/**
 * Custom {@link android.webkit.WebViewClient WebViewClient} for use with {@link com.lorvera.android.webview.LorveraWebView
 * LorveraWebView} in {@link com.lorvera.android.activity.LorveraPopupActivity LorveraPopupActivity}
 *
 * @see com.lorvera.android.activity.LorveraPopupActivity
 * @see com.lorvera.android.webview.LorveraWebView
 */
public class LorveraPopupWebViewClient extends LorveraWebViewClient {
		
	/**
	 * Prefixes taken from LorveraConstant; a URL opened through a new intent that starts with any
	 * of them closes the popup.
	 */
	private String[] internalURLPrefixList = LorveraConstant.internalURLprefixList;
	
	public LorveraPopupWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType,
		LorveraBannerControllerListener lorveraBannerControllerListener, LorveraBean lorveraBean) {
		super(rootActivity, campaignType, lorveraBannerControllerListener, lorveraBean);
	}	

	public void setPopupActivity (Activity activity) {
		this.rootActivity = activity;
	}

	/**
	 * Same routing as the banner client, but without the banner-shown check, and the fallback
	 * branch blocks the load instead of allowing it. lorveraBean and view must be non-null.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean should = false;
		if (lorveraBean.html!=null && url.startsWith(lorveraBean.html)) {
			super.isTouchAction = false;
		
		} else {
			WebView.HitTestResult hitTestResult = null;
			
			if (view != null) {
				hitTestResult = view.getHitTestResult();
				LorveraLogController.debug("[LorveraPopupWebViewClient] shouldOverrideUrlLoading( url = ["+url+"] )");
			}

			LorveraLogController.error("[LorveraPopupWebViewClient] getOriginalUrl: " + view.getOriginalUrl());
			if (this.isLorveraApi(url)) {
				// use ad api
				LorveraLogController.debug("[LorveraPopupWebViewClient] isLorveraApi = true, loadUrl: " + url);
				if (webViewClientCallback != null) {
					webViewClientCallback.webViewDidClick();
				  }
			} else if(this.isLoadInNewIntent(url)){
				// open in new intent
				LorveraLogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = true, openNewWebViewIntent(), url = " + url);
				this.openNewWebViewIntent(url);
				isTouchAction = false;
				should = true;
			}else if ((hitTestResult == null || hitTestResult.getExtra() == null) && !isTouchAction) { // reload
				isTouchAction = false;
			} else if ((hitTestResult == null || hitTestResult.getExtra() == null) && isTouchAction) { // reload
				LorveraLogController.debug("[LorveraPopupWebViewClient] isLoadInNewIntent = [false] --> loadUrl( " + url + " )");
				isTouchAction = false;
				should = true;
			}	else if(webViewClientCallback != null) { // create custom in-app browser
				LorveraLogController.debug("[LorveraPopupWebViewClient] mPopupWebViewClientCallback exist. Open in-app browser. url = " + url);
				if (webViewClientCallback != null) {
					webViewClientCallback.createLorveraBrowserActivity(url);
					if (rootActivity != null) {
						rootActivity.finish();
					}
					isTouchAction = false;
				}
				should = true;
			} else {
				isTouchAction = false;
				should = true;
			}
		}

		
		return should;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LorveraLogController.debug("[LorveraPopupWebViewClient] onPageFinished(), url = " + url, this);
		super.onPageFinished(view, url);
	}
	
	public LorveraBannerControllerListener getLorveraBannerControllerListener() {
		return this.lorveraBannerControllerListener;
	}

	@Override
	protected void openNewWebViewIntent(String url) {
		
		super.openNewWebViewIntent(url);
		// close the current activity for internal URLs
		for (int i=0;i<internalURLPrefixList.length;i++) {
			String prefix = internalURLPrefixList[i];
			if(url.startsWith(prefix)){
				this.rootActivity.finish();
				break;
			}
		}
	}
	
	
	public static interface LorveraPopupWebViewClientCallback extends LorveraWebViewClientCallback {
	}
	
	public void didHidePopup(){
		super.didHide();
	}
	
}
