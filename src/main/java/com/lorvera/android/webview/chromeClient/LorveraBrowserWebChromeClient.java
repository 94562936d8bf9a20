package com.lorvera.android.webview.chromeClient;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvera.android.LorveraConstant;
import com.lorvera.android.activity.LorveraActivity;
import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.bean.LorveraBean;

/**
 * Custom {@link android.webkit.WebChromeClient WebChromeClient} for use with {@link com.lorvera.android.webview.LorveraWebView
 * LorveraWebView} in {@link com.lorvera.android.activity.LorveraBrowserActivity LorveraBrowserActivity}
 *
 * @see com.lorvera.android.activity.LorveraBrowserActivity
 * @see com.lorvera.android.webview.LorveraWebView
 */
public class LorveraBrowserWebChromeClient extends LorveraWebChromeClient {

	/**
	 * Both constructors only pass their arguments to the parent; all state lives in
	 * LorveraWebChromeClient.
	 */
	public LorveraBrowserWebChromeClient(LorveraActivity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType) {
		super(rootActivity, bannerCampaignType);
	}

	public LorveraBrowserWebChromeClient(LorveraActivity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType,
										LorveraBean lorveraBean) {
		super(rootActivity, bannerCampaignType, lorveraBean);
	}
	  
	 @Override
	 public void onProgressChanged(WebView view, int progress) {
		// Only a LorveraBrowserActivity shows this progress. Any other activity gets the parent's
		// handling, which forwards it to a LorveraActivity.
		if(rootActivity != null && rootActivity instanceof LorveraBrowserActivity){
			((LorveraBrowserActivity)rootActivity).setCustomProgress(progress);
		}else{
			super.onProgressChanged(view, progress);
		}
	 }
	 
	 
	    @Override
	    public void onHideCustomView() { 
	        // Does nothing when no custom view is showing, so a second call, or one from
	        // closeVideoFullScreen after the WebView already hid the view, is harmless.
	        if(customView != null){
		        customView.setVisibility(View.GONE);
		        webView.removeView(customView);
		        customView = null;
		        // Unlike the parent, the activity restores its elements only after the WebView has
		        // been told the view is hidden.
		        customViewCallback.onCustomViewHidden();
				if (null != rootActivity && rootActivity instanceof  LorveraBrowserActivity){
					((LorveraBrowserActivity)rootActivity).endHideElementsByCustomView();
				}
	        }
	    }
	    @Override
	    public void onShowCustomView(View view, CustomViewCallback callback) {
	        // Only one custom view at a time: a second request is dismissed at once and the
	        // current one stays.
	        if (customView != null) {
	            callback.onCustomViewHidden();
	            return;
	        } else {
	        	customView = view;
	        	customViewCallback = callback;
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
		            
		            // Built once and reused, so later videos keep the height taken from the
		            // WebView at the first show.
		            if(videoViewLayoutParams == null){
			            // Size the video according to the WebView size
			        	videoViewLayoutParams = new FrameLayout.LayoutParams(
		            		ViewGroup.LayoutParams.MATCH_PARENT,
		            		webView.getHeight()+10,
		            		Gravity.CENTER);
		            }
		            if(rootActivity !=null && rootActivity instanceof LorveraBrowserActivity){
						((LorveraBrowserActivity)rootActivity).startHideElementsByCustomView();
					}
		            // Add the video to this view group
		            webView.addView((FrameLayout)customView, videoViewLayoutParams);
		        }
	        }
	    }

		/**
		 * Lets the activity leave the video through the same steps as when the WebView asks to
		 * hide it.
		 */
		public void closeVideoFullScreen(){
			onHideCustomView();
		}  
}
