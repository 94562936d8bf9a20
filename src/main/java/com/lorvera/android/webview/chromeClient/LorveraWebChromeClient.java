/*
 * Places a page's full-screen video as a child of the LorveraWebView and forwards load progress to
 * a LorveraActivity. onShowCustomView keeps the view and its callback in customView and
 * customViewCallback, and onHideCustomView removes the view and clears customView, so at most one
 * custom view is held at a time. A LorveraActivity root is told when a video starts and when it
 * ends, so it can hide and then restore its other elements. The video progress spinner is created
 * lazily once and then reused.
 */
package com.lorvera.android.webview.chromeClient;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorvera.android.LorveraConstant;
import com.lorvera.android.activity.LorveraActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.webview.LorveraWebView;

/**
 * Shows page videos as a child of the LorveraWebView and reports load progress to the owning
 * LorveraActivity. setLorveraWebView must be called before any custom view is shown or hidden.
 */
public class LorveraWebChromeClient extends WebChromeClient {

	protected LorveraBean lorveraBean;
	protected LorveraWebView webView;
	protected Activity rootActivity;
	/**
	 * Non-null exactly while a custom view is held; isInCustomView, onShowCustomView and
	 * onHideCustomView all test it.
	 */
	protected View customView ;
	protected CustomViewCallback customViewCallback ;
	/**
	 * Built on the first FrameLayout show and reused after that, so later videos keep the height
	 * measured then; e.g. a WebView 800 px tall gives a layout 802 px tall.
	 */
	protected FrameLayout.LayoutParams videoViewLayoutParams;
	private ProgressBar mVideoProgressView;
	protected LorveraConstant.LorveraBannerCampaignType bannerCampaignType;
	
	public LorveraWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType) {
		this.rootActivity=rootActivity;
		this.bannerCampaignType = bannerCampaignType;
	}

	public LorveraWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType,
								 LorveraBean lorveraBean) {
		this(rootActivity, bannerCampaignType);
		this.lorveraBean = lorveraBean;
	}

	public void setLorveraWebView(LorveraWebView webView){
		this.webView = webView;
	}
	
	public boolean isInCustomView() {
		return customView != null;
	}
	
	public void setRootActivity(Activity rootActivity) {
		this.rootActivity = rootActivity;
	}
	  
	    @Override
	    public void onShowCustomView(View view, CustomViewCallback callback) {
	        // A second show while one is already held is refused by telling the new callback that
	        // its view is hidden; the current view stays.
	        if (customView != null) {
	            callback.onCustomViewHidden();
	            return;
	        } else {
	        	customView = view;
	        	customViewCallback = callback;
		        // A view that is not a FrameLayout is still stored, so isInCustomView reports
		        // true, but it is never added to the WebView.
		        if (customView instanceof FrameLayout) {
		            // A video wants to be shown
		        	customView.setBackgroundColor(Color.BLACK);
		        	// Prevent touches onto prior layer
		        	customView.setOnTouchListener( new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// prevent any touches in WebView
							return true;
						}
					});
		            
		            if(videoViewLayoutParams == null){
			            // Size the video according to the WebView size
			        	videoViewLayoutParams = new FrameLayout.LayoutParams(
		            		ViewGroup.LayoutParams.MATCH_PARENT,
		            		webView.getHeight() + 2,
		            		Gravity.CENTER);
		            }
		            if(rootActivity !=null && rootActivity instanceof LorveraActivity){
						((LorveraActivity)rootActivity).startHideElementsByCustomView();
					}
		            // Add the video to this view group
		            webView.addView((FrameLayout)customView, videoViewLayoutParams);
		        }
	        }
	    }
	  
	    @Override
	    public void onHideCustomView() {
	        if (customView != null) {
	        	if(rootActivity!=null && rootActivity instanceof LorveraActivity){
					((LorveraActivity)rootActivity).endHideElementsByCustomView();
				}
	        	customView.setVisibility(View.GONE);
		        webView.removeView(customView);
		        customView = null;
		        // customView is cleared before the callback runs, so a show requested from inside
		        // the callback is accepted.
		        customViewCallback.onCustomViewHidden();
	        }
	    }
	    
	    @Override
	    public View getVideoLoadingProgressView() {
	        // Returns null while no root activity is set.
	        if (mVideoProgressView == null && rootActivity != null) {
	            mVideoProgressView = new ProgressBar(rootActivity);
	            mVideoProgressView.setIndeterminate(true);
	            mVideoProgressView.setVisibility(View.VISIBLE);
	        }
	        return mVideoProgressView;
	    }
	    
	    
	    @Override
	    public void onProgressChanged(WebView view, int progress) {
	    	if(rootActivity!=null && rootActivity instanceof LorveraActivity){
				((LorveraActivity)rootActivity).setCustomProgress(progress);
			}
	    }
}
