/*
 * Puts WebView full-screen content into the ad's own web view as an overlay child. Only one custom
 * view is kept at a time: onShowCustomView records the view and its callback, and onHideCustomView
 * removes the view and calls that callback. A FrameLayout custom view is given a black background,
 * swallows touches and gets a layout sized from the web view height. The web view height is read
 * only once. setLorveraWebView must be called before a FrameLayout is shown, because both the
 * sizing and addView read the web view. An indeterminate progress bar is created lazily for video
 * loading.
 */
package com.lorvera.sdk.core.view;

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

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

/**
 * Shows full-screen web video inside the web view itself rather than in a separate window. When
 * the host is a LorveraActivity, it also passes on page progress and the hide/show of other
 * elements.
 */
public class LorveraWebChromeClient extends WebChromeClient {

  protected Activity rootActivity;

  protected LorveraWebView webView;

  /**
   * Non-null exactly between an accepted onShowCustomView and the next onHideCustomView;
   * isInCustomView reports this.
   */
  protected View customView;

  /**
   * Built on first request and returned again on every later request.
   */
  private ProgressBar loadingProgressBar;

  protected WebChromeClient.CustomViewCallback customViewCallback;

  /**
   * Set on the first FrameLayout show and never recomputed, so a web view that later changes
   * height still gets the first size.
   */
  protected FrameLayout.LayoutParams videoViewLayoutParams;

  protected LorveraConstant.LorveraBannerCampaignType bannerCampaignType;

  protected LorveraModal lorveraModal;

  public LorveraWebChromeClient(Activity context, LorveraConstant.LorveraBannerCampaignType bannerCampaignType) {
    this.rootActivity = context;
    this.bannerCampaignType = bannerCampaignType;
  }

  public LorveraWebChromeClient(Activity context, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraModal lorveraModal) {
    this(context, bannerCampaignType);
    this.lorveraModal = lorveraModal;
  }

  public void setLorveraWebView(LorveraWebView webView) {
    this.webView = webView;
  }

  public boolean isInCustomView() {
    return (this.customView != null);
  }

  public void setRootActivity(Activity rootActivity) {
    this.rootActivity = rootActivity;
  }

  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    // A second show request while one is active is turned down by telling the new callback at once
    // that its view is hidden; the current view stays.
    if (this.customView != null) {
      callback.onCustomViewHidden();
      return;
    }
    this.customView = view;
    this.customViewCallback = callback;

    // A view that is not a FrameLayout is still recorded as customView, but it is not added to the
    // screen, and isInCustomView stays true until onHideCustomView.
    if (view instanceof FrameLayout) {
      view.setBackgroundColor(Color.BLACK);
      // Returning true consumes every touch on the overlay, so no touch reaches the views
      // underneath while it is shown.
      view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });

      // Computed once, from the web view height at the first show, and reused afterwards. Example:
      // height 300 gives 302. setLorveraWebView must have been called.
      if (videoViewLayoutParams == null) {
        videoViewLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            webView.getHeight() + 2,
            Gravity.CENTER);
      }

      // The instanceof test also excludes null, so any other host activity gets no hide or show of
      // its elements.
      if (this.rootActivity != null && this.rootActivity instanceof LorveraActivity) {
        ((LorveraActivity) this.rootActivity).startHideElementsByCustomView();
      }

      webView.addView((FrameLayout) customView, videoViewLayoutParams);
    }
  }

  @Override
  public void onHideCustomView() {
    // Without a shown view, this returns before any callback, so repeated hide calls do not notify
    // twice.
    if (customView == null) {
      return;
    }

    if (this.rootActivity != null && this.rootActivity instanceof LorveraActivity) {
      ((LorveraActivity) this.rootActivity).endHideElementsByCustomView();
    }

    customView.setVisibility(View.GONE);
    webView.removeView(customView);
    // The field is cleared before the callback runs, so isInCustomView already returns false while
    // WebView handles onCustomViewHidden.
    customView = null;
    customViewCallback.onCustomViewHidden();
  }

  @Override
  public View getVideoLoadingProgressView() {

    // When there is no activity, nothing is created and null is returned.
    if (loadingProgressBar == null && rootActivity != null) {
      loadingProgressBar = new ProgressBar(rootActivity);
      loadingProgressBar.setIndeterminate(true);
      loadingProgressBar.setVisibility(View.VISIBLE);
    }

    return loadingProgressBar;
  }

  /**
   * WebView reports progress from 0 to 100. It is forwarded only to LorveraActivity hosts, and any
   * other host ignores it.
   */
  @Override
  public void onProgressChanged(WebView view, int progress) {
    if (this.rootActivity != null && this.rootActivity instanceof LorveraActivity) {
      ((LorveraActivity) rootActivity).setCustomProgress(progress);
    }
  }

}
