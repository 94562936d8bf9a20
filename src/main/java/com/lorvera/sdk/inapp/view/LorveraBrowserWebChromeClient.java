/*
 * Shows full-screen HTML video for the in-app browser by adding the view the WebView offers as a
 * child of the WebView itself, and routes page progress to the browser activity. onShowCustomView
 * and onHideCustomView share the inherited customView and customViewCallback fields, so only one
 * custom view exists at a time; closeVideoFullScreen reuses the hide path. When the root activity
 * is a LorveraBrowserActivity, it is told to hide and restore its own elements around the video
 * and receives progress. Otherwise progress goes to the superclass.
 */
package com.lorvera.sdk.inapp.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraWebChromeClient;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.utilities.LorveraConstant;

/**
 * Is webview client - handle method event for Lorvera Chrome client.
 */
public class LorveraBrowserWebChromeClient extends LorveraWebChromeClient {
	
	/*
	 * Constructor
	 */
	
	public LorveraBrowserWebChromeClient(LorveraActivity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType) {
		super(rootActivity, campaignType);
	}
	
	public LorveraBrowserWebChromeClient(LorveraActivity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraModal lorveraModal) {
		super(rootActivity, campaignType, lorveraModal);
	}
	
	
	public void closeVideoFullScreen() {
		onHideCustomView();	
	}	
	
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// A second request while one view is showing is refused by reporting the new one as
		// already hidden.
		if (this.customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		this.customView = view;
		this.customViewCallback = callback;
		// Views that are not FrameLayouts are stored but never added, so they stay off screen
		// until onHideCustomView clears them.
		if (this.customView instanceof FrameLayout) {
			this.customView.setBackgroundColor(Color.BLACK);
			// Swallow touches on the full screen view
			this.customView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            return true;
		        }
		    });
			// Built once and reused: full width, 10 pixels taller than the WebView at that moment,
			// centred; later WebView size changes do not update it.
			if (videoViewLayoutParams == null) {
				videoViewLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					this.webView.getHeight() + 10,
					Gravity.CENTER
				);
			}
			if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
				((LorveraBrowserActivity) this.rootActivity).startHideElementsByCustomView();
			}
			this.webView.addView((FrameLayout) this.customView, videoViewLayoutParams);	
		}
	}
	
	@Override
	public void onHideCustomView() {
		if (this.customView == null) {
			// Not a big problem if the view is already gone
			return;
		}
		this.customView.setVisibility(View.GONE);
		this.webView.removeView(this.customView);
		this.customView = null;
		// Tells the WebView the custom view is gone, completing the exchange begun in
		// onShowCustomView.
		this.customViewCallback.onCustomViewHidden();
		if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
			((LorveraBrowserActivity) this.rootActivity).endHideElementsByCustomView();
		}
	}
	
	@Override
    public void onProgressChanged(WebView view, int progress) {
        // The browser activity draws its own progress, so the superclass handling runs only for
        // other activities.
        if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
			((LorveraBrowserActivity) this.rootActivity).setCustomProgress(progress);
		} else {
	        super.onProgressChanged(view, progress);
		}
    }

}
