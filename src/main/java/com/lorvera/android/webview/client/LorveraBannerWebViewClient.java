/*
 * Decides, for a banner WebView, whether each navigation loads in place, opens elsewhere or is
 * blocked, and reports finished pages and failures to a banner callback. The bannerShown flag, set
 * by the owner, switches on the reload and in-app browser branches; before it is set, most
 * navigations are allowed to load. The clicked and error flags are set by a click or a failed
 * load, and from then on they keep onPageFinished from reporting a finished page. setBannerView
 * must be called before the first page finishes, since onPageFinished resizes that view.
 */
package com.lorvera.android.webview.client;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.lorvera.android.LorveraBannerControllerListener;
import com.lorvera.android.LorveraConstant;
import com.lorvera.android.banner.LorveraBannerView;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.tools.LorveraLogController;

/**
 * Custom {@link android.webkit.WebViewClient WebViewClient} for use with {@link com.lorvera.android.webview.LorveraWebView
 * LorveraWebView} for Banner
 *
 * @see com.lorvera.android.banner.LorveraBannerController
 */
public class LorveraBannerWebViewClient extends LorveraWebViewClient {
	public LorveraBannerWebViewClientCallback bannerWebViewClientCallback;
	private LorveraBannerView mBannerView;
	/**
	 * Set once an in-app browser is opened, and never cleared in this class.
	 */
	private boolean clicked = false;
	private boolean error = false;
	private boolean bannerShown = false;

	public LorveraBannerWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType,
			LorveraBannerControllerListener lorveraBannerControllerListener, LorveraBean lorveraBean) {
		super(rootActivity, campaignType, lorveraBannerControllerListener, lorveraBean);
	}

	public void setBannerView(LorveraBannerView bannerView) {
		this.mBannerView = bannerView;
	}

	public void setBannerShown(boolean value) {
		this.bannerShown = value;
	}

	/**
	 * Returning true stops the WebView loading the URL, and false lets it load. Every branch
	 * except the ad-API one clears isTouchAction. lorveraBean must be set.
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
			}

			LorveraLogController.debug("[LorveraBannerWebViewClient] shouldOverrideUrlLoading( url = ["+url+"] )");
			if (isLorveraApi(url)) {
				// use ad api
				LorveraLogController.debug("[LorveraBannerWebViewClient] isLorveraApi = true, loadUrl: " + url);
				if (bannerWebViewClientCallback != null) {
					bannerWebViewClientCallback.webViewDidClick();
				  }
			} else if(isLoadInNewIntent(url)){
				// open in new intent
				LorveraLogController.debug("[LorveraBannerWebViewClient] isLoadInNewIntent = true, openNewWebViewIntent(), url = " + url);
				openNewWebViewIntent(url);
				isTouchAction = false;
				should = true;
			}else if (bannerShown && (hitTestResult == null || hitTestResult.getExtra() == null) && !isTouchAction) { // reload
				isTouchAction = false;
			} else if (bannerShown && (hitTestResult == null || hitTestResult.getExtra() == null) && isTouchAction) { // reload
				LorveraLogController.debug("[LorveraBannerWebViewClient] isLoadInNewIntent = [false] --> loadUrl( " + url + " )");
				isTouchAction = false;
				should = true;
			}	else if(bannerWebViewClientCallback != null && bannerShown) { // create custom in-app browser
				LorveraLogController.debug("[LorveraBannerWebViewClient] mBannerWebViewClientCallback exist. Open in-app browser. url = " + url);
				if (bannerWebViewClientCallback != null) {
					bannerWebViewClientCallback.createLorveraBrowserActivity(url);
					clicked = true;
					isTouchAction = false;
				}
				should = true;
			} else {
				isTouchAction = false;
			}
		}

		return should;
	}

	public void setCallback(LorveraBannerWebViewClientCallback lorveraWebViewClientCallback){
		this.bannerWebViewClientCallback = lorveraWebViewClientCallback;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LorveraLogController.debug("[LorveraBannerWebViewClient] onPageFinished(), url = " + url);
		 
		super.onPageFinished(view, url);
		// Each finished page leaves the banner's WebView neither clickable nor focusable.
		webView.setClickable(false);
		webView.setFocusable(false);
		
		if (bannerWebViewClientCallback != null && !clicked && !error) {
			bannerWebViewClientCallback.bannerWebViewDidPageFinished();
		}
		
		
		mBannerView.resizeHeight();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		// Both the error flag and hiding the banner depend on a callback being set; without one,
		// the failure is only passed to the parent.
		if (bannerWebViewClientCallback != null) {
			error = true;
		    bannerWebViewClientCallback.webViewLoadFailed();
			mBannerView.setVisibility(View.GONE);
		  }
	}

	public static interface LorveraBannerWebViewClientCallback extends LorveraWebViewClientCallback {
		public void bannerWebViewDidPageFinished();
	}

}
