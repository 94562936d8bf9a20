/*
 * Serves as a LinearLayout base for banner views. It keeps the host activity, a RelativeLayout
 * banner container created at construction, and the web view, video view, clients, controller and
 * listener that are injected through setters. Setters only store their argument, except
 * setWebView, which also makes the web view transparent, and setPromptMessage, which needs the web
 * view client to be set already. Several lifecycle and animation methods do nothing in this class.
 * destroyBanner releases the video view and the web view and drops the clients and the listener.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.utilities.LorveraLogController;

/**
 * Every collaborator starts out null and is filled in through its setter, so any method that reads
 * a field depends on the matching setter having been called first.
 */
public class LorveraView extends LinearLayout {

  protected Activity rootActivity;

  /**
   * Created in the constructor, so it is never null afterwards, but it only becomes a child of
   * this view through addBannerLayoutWithLayoutParams.
   */
  protected RelativeLayout bannerLayout;

  protected LorveraWebView webView;

  protected LorveraVideoView videoView;

  protected LorveraWebViewClient webViewClient;

  protected LorveraWebChromeClient webChromeClient;

  protected LorveraController lorveraController;

  protected LorveraControllerListener lorveraControllerListener;

  /**
   * The activity is kept both as the view context and in rootActivity, which destroyBanner later
   * uses to post web view teardown to the UI thread.
   */
  public LorveraView(Activity context) {
    super(context);
    this.rootActivity = context;
    bannerLayout = new RelativeLayout(rootActivity);
  }

  public void initViews() {

  }

  public void loadContent() {

  }

  public void prepareLoadCampaign() {
  }

  /**
   * Calling this a second time makes addView throw IllegalStateException, because bannerLayout
   * already has a parent.
   */
  public void addBannerLayoutWithLayoutParams(LinearLayout.LayoutParams params) {
    this.addView(bannerLayout, params);
  }

  /**
   * A null argument throws NullPointerException at setBackgroundColor, after the field has already
   * been set to null.
   */
  public void setWebView(LorveraWebView webView) {
    this.webView = webView;
    // make the webview transparent
    webView.setBackgroundColor(Color.TRANSPARENT);
  }

  public void setVideoView(LorveraVideoView videoView) {
    this.videoView = videoView;
  }

  public LorveraVideoView getVideoView() {
    return videoView;
  }

  public void setWebViewClient(LorveraWebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  public void setWebChromeClient(LorveraWebChromeClient webChromeClient) {
    this.webChromeClient = webChromeClient;
  }

  public void setLorveraController(LorveraController lorveraController) {
    this.lorveraController = lorveraController;
  }

  public void setLorveraControllerListener(LorveraControllerListener listener) {
    this.lorveraControllerListener = listener;
  }

  /**
   * Passes the prompts straight to the web view client, so setWebViewClient must be called first
   * or this throws NullPointerException.
   */
  public void setPromptMessage(String marketPrompt, String telPrompt, String smsPrompt, String negativeText, String positiveText) {
    webViewClient.setPromptMessage(marketPrompt, telPrompt, smsPrompt, negativeText, positiveText);
  }

  public void setFadeInAnimation() {

  }

  public void setFadeOutDelay(int time, int total) {

  }

  public void stopFadeOutDelay() {

  }

  public void resumeTheOverlayView() {

  }

  public RelativeLayout getBannerLayout() {
    return bannerLayout;
  }

  public void setBannerShown(boolean isShown) {
  }

  public void resizeBanner() {

  }

  @Override
  protected void onAttachedToWindow() {
    LorveraLogController.debug("[LorveraView] onAttachedToWindow");
    super.onAttachedToWindow();
  }

  /**
   * Each time a child of any type is added, the web view, if set, is asked to lay itself out again
   * so that it measures against the new sibling.
   */
  @Override
  public void onViewAdded(View child) {
    LorveraLogController.debug("[LorveraView] onViewAdded : " + child.getClass().toString());
    if (webView != null) {
      webView.requestLayout();
    }
    super.onViewAdded(child);
  }

  /**
   * Releases the video view first, then the web view, then drops the references to the clients and
   * the listener, in that order.
   */
  public void destroyBanner() {

    if (videoView != null) {
      videoView.destroy();
      videoView = null;
    }

    if (webView != null) {
      // The cache is cleared on the calling thread before the remaining teardown is posted.
      webView.clearCache(true);
      // With no activity, the web view gets only its cache cleared, and the field keeps the
      // reference.
      if (rootActivity != null) {
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise, so webView may still be set for a short time after destroyBanner returns.
        rootActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Any exception thrown during teardown is caught and ignored, so the remaining steps
            // in the block are skipped.
            try {
              if (webView != null) {
                webView.setTag(null);
                webView.clearHistory();
                webView.removeAllViews();
                webView.clearView();
                webView.destroy();
                // Clearing the field makes later onViewAdded calls and a repeated destroyBanner
                // skip the destroyed web view.
                webView = null;
              }
            } catch (Exception e) {
            }
          }
        });
      }

    }

    // Only the clients and listener are dropped. lorveraController and rootActivity are kept.
    if (webViewClient != null) {
      webViewClient = null;
    }

    if (webChromeClient != null) {
      webChromeClient = null;
    }

    if (lorveraControllerListener != null) {
      lorveraControllerListener = null;
    }

  }

}
