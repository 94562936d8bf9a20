/*
 * WebView subclass for banners. It forwards layout passes and window-visibility changes to its
 * LorveraBannerView and logs attach, detach and view-visibility events. setBannerView must be
 * called before the first layout or window-visibility change, because onLayout and
 * onWindowVisibilityChanged dereference mBannerView directly.
 */
package com.lorvera.sdk.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;
import com.lorvera.sdk.utilities.LorveraLogController;

@SuppressLint("ViewConstructor")
public class LorveraBannerWebView extends LorveraWebView {

	/**
	 * Package-private and null after construction; only setBannerView assigns it.
	 */
	LorveraBannerView mBannerView;
	
	@SuppressLint("AddJavascriptInterface")
	public LorveraBannerWebView(Context context) {
		super(context);
	}
	
	public void setBannerView(LorveraBannerView pLorveraBannerView) {
		this.mBannerView = pLorveraBannerView;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		// The superclass lays out first, so the banner view is notified only after the WebView's
		// own layout has run.
		super.onLayout(changed, left, top, right, bottom);
		mBannerView.onLayoutChange(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onAttachedToWindow() {
		LorveraLogController.debug("[LorveraBannerWebView] onAttachedToWindow");
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		LorveraLogController.debug("[LorveraBannerWebView] onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// LorveraMRAIDHelper turns the visibility int into a readable name for this log line only.
		LorveraLogController.debug("[LorveraBannerWebView] onVisibilityChanged " + LorveraMRAIDHelper.getVisibilityString(visibility));
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Here the banner view is told before the superclass handles the change, the opposite
		// order from onLayout.
		mBannerView.onWindowVisibleChanged(visibility);
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
