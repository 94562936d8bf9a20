package com.lorvera.sdk.core.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.utilities.Extention.LorveraImageButton;
import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.utilities.MRAIDExpandAnimationProperties;
import com.lorvera.sdk.utilities.MRAIDOrientationProperties;
import com.lorvera.sdk.utilities.MRAIDResizeProperties;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends LorveraView, which supplies webView, webViewClient, videoView, bannerLayout,
 * rootActivity and the controller fields used throughout. Most public setters only store values;
 * the layout-changing methods read the stored width, height and layout params later on the UI
 * thread.
 */
public class LorveraBannerView extends LorveraView {

    /**
     * MRAID view states. Their values 0 to 4 index the names array in fireStateChangeEvent, so
     * they must stay contiguous and in this order.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_RESIZED = 3;
    public static final int STATE_HIDDEN = 4;
    /**
     * Close-button edge in dp, converted with TypedValue.applyDimension wherever it is used, so 30
     * dp becomes 90 px at density 3.0.
     */
    private static final int closeButtonSize = 30;

    /**
     * Set by loadContent from the modal type; onLayoutChange ignores every layout pass unless this
     * is the MRAID type.
     */
    public LorveraConstant.LorveraBannerCampaignType bannerCampaignType;

    /**
     * The server-configured close button, created by applyServerSetting; distinct from
     * mraidCloseButton, which serves MRAID expand and resize.
     */
    private LorveraImageButton closeButton;
    private TextView countdownLabel;

    /**
     * Created lazily by setupCountDownLabelWithTime and set back to null by cancelCountdown,
     * because a TimerTask cannot be scheduled a second time.
     */
    private TimerTask countdownTask;

    private Timer countdownTimer;

    /**
     * Handler that posts the delayed close-button reveal; replaced on each setupCloseButtonTimer
     * call after its pending posts are removed.
     */
    private Handler closeButtonHandler;

    /**
     * Seconds left before the close button appears; tickCountdown lowers it once per second and
     * the label shows its current value.
     */
    private int countdownSeconds;

    /**
     * True once some size path has fixed the banner height; resizeHeight only starts a measurement
     * while it is false, and prepareLoadCampaign clears it.
     */
    private boolean sizeResolved;
    /**
     * Banner width and height in pixels. The width starts as the constructor width; the height
     * changes with every sizing path and is stepped by the grow and shrink animations.
     */
    private int bannerWidth;
    private int bannerHeight;
    private LinearLayout.LayoutParams bannerLayoutParams;

    /**
     * Pixel size of the web view itself, which may be narrower than the banner and is centered in
     * it; resizeWebView and closeFromResized return the web view to this size.
     */
    private int calculatedHeight;
    private int calculatedWidth;
    private RelativeLayout.LayoutParams webLayoutParams;

    /**
     * Fade-out delay and duration in milliseconds; setFadeOutDelay stores them and the scheduled
     * task reads the duration when it fires.
     */
    private int fadeOutDelay;
    private int fadeOutDuration;
    private TimerTask fadeOutTask;
    /**
     * Timer shared by the fade-out task, the measurement retries and retryGetContentSize. Whoever
     * needs it creates it again when it is null, since a cancelled Timer cannot take new tasks.
     */
    private Timer timer;

    /**
     * Width passed to the constructor, used as the horizontal slide distance on expand and passed
     * to LorveraMRAIDHelper when scaling resize properties.
     */
    private double screenWidth;
    /**
     * Replaced in the constructor with the default display height in pixels; applyExpandProperties
     * uses it as the vertical slide distance.
     */
    private double screenHeight = 1.0;
    private LorveraModal modal;
    /**
     * Becomes true only when setFadeOutDelay receives a positive delay and duration with a web
     * view present; scheduleFadeOut and stopFadeOutDelay do nothing while it is false.
     */
    private boolean fadeOutEnabled = false;

    /**
     * When true, the grow animation decides when the controller hears bannerIsReadyToShow, and
     * onVideoReady does not call it directly.
     */
    public boolean enableFadeInAnimation;
    /**
     * Animation progress flags: set when the grow animation first shows a row of pixels, and all
     * cleared when the shrink animation reaches zero height or either animation fails.
     */
    private boolean fadeInActive = false;
    private boolean fadeInComplete = false;
    private boolean fadeInVisible = false;

    /**
     * Full-window overlay holding the expanded web view or video view. While it is non-null an
     * overlay is showing, which resumeTheOverlayView and destroyBanner check.
     */
    public RelativeLayout expandedView;

    /**
     * Failed-measurement counter shared by scheduleContentSizeRetry and the pre-API-19
     * getContentSize path; both give up once it passes 10.
     */
    private int retryCount = 0;

    /**
     * Directions stored by the two direction setters; each setter also rewrites the same
     * bannerLayoutParams gravity, so the later call decides the gravity.
     */
    private LorveraManager.LorveraBannerFadeinDirection fadeInDirection;

    private LorveraManager.LorveraBannerFadeoutDirection fadeOutDirection;

    /**
     * The width is taken in pixels and becomes bannerWidth. The controller and listener stay null
     * here, and several later methods call them, so the five-argument constructor is the one that
     * gives a fully wired view.
     */
    public LorveraBannerView(Activity activity, LorveraModal modal, double width) {
        super(activity);

        this.modal = modal;
        this.screenWidth = width;
        bannerWidth = (int)screenWidth;
        // Reads the display height in pixels once at construction; it is not refreshed on
        // rotation, unlike displayMetrics.
        WindowManager wm = activity.getWindowManager();
        Display mDisplay = wm.getDefaultDisplay();
        screenHeight = mDisplay.getHeight();

        // initMraid uses rootActivity, which the superclass constructor must already have set.
        initMraid();
    }

    /**
     * Delegates all setup to the three-argument constructor, then attaches the controller and
     * listener that the animations, close button and MRAID callbacks report to.
     */
    public LorveraBannerView(Activity activity, LorveraModal modal, double width,
                            LorveraController lorveraController, LorveraControllerListener lorveraControllerListener) {
        this(activity, modal, width);
        this.lorveraController = lorveraController;
        this.lorveraControllerListener = lorveraControllerListener;
    }

    /**
     * Forwards the shown flag to the banner web view client; without a client the call has no
     * effect.
     */
    @Override
    public void setBannerShown(boolean shown) {
        if (webViewClient != null) {
            LorveraBannerWebViewClient client = (LorveraBannerWebViewClient)webViewClient;
            client.setBannerShown(shown);
        }
    }

    /**
     * Replaces the modal that later size and load calls read; it does not reload content by
     * itself.
     */
    public void setLorveraModal(LorveraModal modal) {
        this.modal = modal;
    }

    /**
     * Maps the fade-out direction to the banner's gravity: to-top gives BOTTOM, to-bottom gives
     * TOP, none gives BOTTOM. bannerLayoutParams must already be set by updateViewSize or
     * setBannerLayoutParams, and the direction must be non-null.
     */
    public void setBannerFadeOutDirection(LorveraManager.LorveraBannerFadeoutDirection direction) {
        fadeOutDirection = direction;

        // Any other enum value keeps the current gravity.
        if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop))
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        else if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToBottom))
            bannerLayoutParams.gravity = Gravity.TOP;
        else if (fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionNone)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        }
    }

    /**
     * Same gravity mapping as the fade-out setter: from-top gives BOTTOM, from-bottom gives TOP,
     * none gives BOTTOM, and bannerLayoutParams must already exist.
     */
    public void setBannerFadeInDirection(LorveraManager.LorveraBannerFadeinDirection direction) {
        fadeInDirection = direction;

        if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromTop))
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        else if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromBottom))
            bannerLayoutParams.gravity = Gravity.TOP;
        else if (fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionNone)) {
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        }
    }

    /**
     * The web view gets its back-reference before the superclass stores it, so bridge callbacks
     * can reach this banner as soon as it is attached.
     */
    public void setWebView(LorveraBannerWebView webView) {
        webView.setBannerView(this);
        super.setWebView(webView);
        // A transparent background lets the host layout show through wherever the web view is
        // narrower than the banner.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Gives the client its back-reference first; injectScript, setBannerShown and handleOpen later
     * cast webViewClient to this type.
     */
    public void setWebViewClient(LorveraBannerWebViewClient wc) {
        wc.setBannerView(this);
        super.setWebViewClient(wc);
    }

    public void setWebChromeClient(LorveraBannerWebChromeClient wcc) {
        wcc.setBannerView(this);
        super.setWebChromeClient(wcc);
    }

    /**
     * Stores size and params without touching any view; the next sizing or resize call applies
     * them.
     */
    public void updateViewSize(int width, int height, LinearLayout.LayoutParams bannerLayoutParams) {
        this.bannerWidth = width;
        this.bannerHeight = height;
        this.bannerLayoutParams = bannerLayoutParams;
    }

    public void setWebLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.webLayoutParams = layoutParams;
    }

    public void setBannerLayoutParams(LinearLayout.LayoutParams layoutParams) {
        this.bannerLayoutParams = layoutParams;
    }

    /**
     * Does nothing when no web view is attached. Otherwise the new height is applied on the UI
     * thread to both the web view and the banner, at full bannerWidth.
     */
    public void setBannerHeight(final int height) {
        if (webView == null) return;

        bannerHeight = height;
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The params are read back from the views at run time, so the web view's parent
                // must use RelativeLayout params and this view's parent LinearLayout params, or
                // these casts throw.
                webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams)LorveraBannerView.this.getLayoutParams();
                webLayoutParams.width = bannerWidth;
                webLayoutParams.height = bannerHeight;
                if (bannerLayoutParams != null) {
                    bannerLayoutParams.width = bannerWidth;
                    bannerLayoutParams.height = bannerHeight;

                    // resizeBanner writes into the same params object this view already holds; the
                    // setLayoutParams calls that follow trigger the relayout, and the same params
                    // instance is then given to the banner layout and to this view.
                    resizeBanner();
                    webView.setLayoutParams(webLayoutParams);
                    LorveraBannerView.this.getBannerLayout().setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                    LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                }
            }
        });
    }

    /**
     * Starts the grow animation only when it is enabled and a web view exists; the call runs on
     * the caller's thread and blocks it until the animation ends.
     */
    @Override
    public void setFadeInAnimation() {
        if (enableFadeInAnimation && webView != null) {
            fadeInIfEnabled();
        }
    }

    /**
     * Repeats the enabled check before delegating, so it can be called without knowing the
     * setting.
     */
    private void fadeInIfEnabled() {
        if (enableFadeInAnimation) {
            custFadeinAnimation();
        }
    }

    /**
     * Grows the banner from 0 to its current height one pixel per step. Each step is posted to the
     * UI thread, and the calling thread sleeps 500 / endHeight ms between posts, so the whole grow
     * takes about half a second. For example, endHeight 100 gives 100 steps of 5 ms.
     */
    public void custFadeinAnimation() {
        if (enableFadeInAnimation && webView != null) {
            // The target height is captured before bannerHeight is reset to 0, because the steps
            // count bannerHeight back up toward it.
            final int endHeight = bannerHeight;
            bannerHeight = 0;
            try {
                do {
                    // The loop reads bannerHeight, which only the posted runnables increase, so
                    // several steps can be queued before the loop sees one of them run.
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against queued steps that run after the target is already
                            // reached, so the height never goes past endHeight.
                            if (bannerHeight >= endHeight) return;
                            bannerHeight++;
                            // Each step installs fresh LinearLayout params, which drops any
                            // gravity previously set on bannerLayoutParams.
                            LorveraBannerView.super.setLayoutParams(
                                    new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
                            if (bannerHeight > 0) {
                                // The flags go true as soon as the first row of pixels is visible.
                                fadeInActive = true;
                                fadeInVisible = true;
                            }
                            else if (bannerHeight >= endHeight)
                                fadeInComplete = true;
                        }
                    });
                    // With integer division, targets above 500 px give a sleep of 0 ms, so those
                    // grows run as fast as the UI thread drains the posts.
                    try {
                        Thread.sleep(500 / endHeight);
                    } catch (Exception e) {
                        LorveraLogController.error("[LorveraBannerView] custFadeInAnimation()", e);
                    }

                } while(bannerHeight < endHeight);
                // The controller is told the banner is ready only after the grow loop ends. This
                // relies on lorveraController being set, which only the five-argument constructor
                // does.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraController.bannerIsReadyToShow();
                    }
                });
            } catch (Exception e) {
                // Any failure hides the banner and clears the animation flags on the UI thread, so
                // the banner never stays half grown.
                LorveraLogController.error("[LorveraBannerView] custFadeInAnimation()", e);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LorveraBannerView.this.setVisibility(View.GONE);
                        fadeInActive = false;
                        fadeInComplete = false;
                        fadeInVisible = false;
                    }
                });
            }
        }
    }

    /**
     * Both values are stored every time, but the fade-out is only armed when both are positive and
     * a web view exists; for example, delay 5000 and duration 1000 start a one-second shrink five
     * seconds later.
     */
    @Override
    public void setFadeOutDelay(int delay, int duration) {
        this.fadeOutDelay = delay;
        this.fadeOutDuration = duration;
        // A zero or negative argument leaves fadeOutEnabled as it was and schedules nothing.
        if(delay > 0 && duration > 0 && webView != null) {
            fadeOutEnabled = true;
            scheduleFadeOut();
        }
    }


    /**
     * Arms a single pending fade-out on the shared timer; calling it again replaces the pending
     * task, so the delay restarts from the latest call.
     */
    private void scheduleFadeOut() {
        if (fadeOutEnabled) {
            if (timer == null) {
                LorveraLogController.debug("Creating fadeoutTimer");
                // The timer may have been cancelled and nulled by stopFadeOutDelay or
                // destroyBanner, so it is created again on demand.
                timer = new Timer();
            }
            // Cancelling the earlier task keeps at most one fade-out pending.
            if (fadeOutTask != null) {
                LorveraLogController.debug("Creating fadeoutTimerTask");
                fadeOutTask.cancel();
                fadeOutTask = null;
            }
            fadeOutTask = new TimerTask() {
                @Override
                public void run() {
                    LorveraLogController.debug("Executing fadeoutTimerTask");
                    custFadeoutAnimation(fadeOutDuration);
                }
            };
            // The task runs on the Timer's single thread, and custFadeoutAnimation sleeps there,
            // so any size-retry task queued on the same timer waits until the shrink finishes.
            timer.schedule(fadeOutTask, fadeOutDelay);
        }
    }

    /**
     * Cancels the whole shared timer, not only the fade-out, so any queued size-retry task is
     * dropped as well; fadeOutEnabled stays true, so a later scheduleFadeOut can still arm it.
     */
    @Override
    public void stopFadeOutDelay() {
        if (fadeOutEnabled) {
            if (timer != null && fadeOutTask != null) {
                // Timer.cancel discards every task scheduled on it; the field is nulled so the
                // next user creates a fresh Timer.
                timer.cancel();
                fadeOutTask.cancel();
                timer = null;
                fadeOutTask = null;
            }
        }
    }

    /**
     * Shrinks the banner from its current height to 0 one pixel per UI post, sleeping duration /
     * startHeight ms between posts on the calling thread, which is the Timer thread when the
     * fade-out fires. For example, duration 1000 and height 100 give 100 steps of 10 ms.
     */
    private void custFadeoutAnimation(final int duration) {
        if(webView != null) {
            // The starting height fixes the per-step sleep; the loop itself watches bannerHeight,
            // which the posted steps lower.
            final int startHeight = bannerHeight;
            try {
                do {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Steps still queued after the height reached 0 return at once, so the
                            // height never goes negative.
                            if (bannerHeight <= 0) return;
                            bannerHeight--;
                            LorveraBannerView.super.setLayoutParams(
                                    new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
                            // At zero height the banner is also removed from layout and the
                            // animation flags are cleared.
                            if (bannerHeight <= 0) {
                                LorveraBannerView.this.setVisibility(View.GONE);
                                fadeInActive = false;
                                fadeInComplete = false;
                                fadeInVisible = false;
                            }
                        }
                    });
                    try {
                        // Integer division: a duration smaller than the start height gives a sleep
                        // of 0 ms per step.
                        Thread.sleep(duration / startHeight);
                    } catch (Exception e) {
                        LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()", e);
                    }

                } while (bannerHeight > 0);
                // The hide callback is posted only after the loop sees zero height, and only when
                // a listener exists.
                if (lorveraControllerListener != null) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lorveraControllerListener.didHideBanner(lorveraController);
                        }
                    });
                }
            } catch (Exception e) {
                // On failure the banner is hidden at once, so a shrink never leaves it half
                // visible.
                LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()", e);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LorveraBannerView.this.setVisibility(View.GONE);
                        fadeInActive = false;
                        fadeInComplete = false;
                        fadeInVisible = false;
                    }
                });
            }
        }
    }

    /**
     * If the page left its audio unmuted, the host is told to restore sound settings before
     * teardown. Cancelling the shared timer also stops pending size retries. An expanded overlay
     * is removed from its parent, and the window flags and orientation are restored.
     */
    @Override
    public void destroyBanner() {
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraBannerView] destroyBanner() isMRaidUnmuted: " + mraidUnmuted);
            // mraidUnmuted is read when the posted runnable runs, not when destroyBanner is
            // called.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mraidUnmuted) {
                        LorveraLogController.debug("[LorveraBannerView] lorveraBannerIsReadyChangeSoundSettings()");
                        lorveraController.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(false);
                    }
                }
            });
        }

        super.destroyBanner();
        LorveraLogController.debug("[LorveraBannerView] destroyBanner()");
        // Cancelling both the pending fade-out and the shared timer stops any queued size retry
        // from touching the view after teardown.
        if(fadeOutTask != null) {
            fadeOutTask.cancel();
            fadeOutTask = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Remove the expanded view
        if (expandedView != null) {
            // Children are removed first, so the web or video view is detached from the overlay
            // before the overlay leaves its parent.
            expandedView.removeAllViews();
            ViewGroup expandedParent = (ViewGroup) expandedView.getParent();
            if (expandedParent != null) {
                expandedParent.removeView(expandedView);
            }
            // Reset to original values
            expandedView = null;
            mraidCloseButton = null;
            // These restore the window flags and the orientation captured when the overlay was
            // opened or when this view was built.
            restoreWindowFlags();
            restoreOriginalOrientation();
        }
    }

    /**
     * Exposed to page JavaScript; bridge calls arrive on a WebView background thread, and this one
     * only logs.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void pageIsFinishLoading() {
        LorveraLogController.debug("[LorveraBannerView] Page is finish loading!");
    }

    /**
     * Exposed to page JavaScript. The flag is inverted: a page that reports false asks the parent
     * not to intercept touches, and true lets the parent intercept again.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void appIsScrollable(boolean arg) {
        LorveraLogController.debug("[LorveraBannerView] appIsScrollable("+ arg + ")");

        // The value is captured before posting, because bridge calls run off the UI thread and
        // view calls must be made on it.
        final boolean value = !arg;

        // Assumes the web view is attached and has a parent when the page calls in.
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getParent().requestDisallowInterceptTouchEvent(value);
            }
        });
    }

    /**
     * Exposed to page JavaScript. A fixed modal height goes straight to getContentSize; otherwise,
     * while no size is resolved, the page is measured, either through evaluateJavascript on API 19
     * and later or through a javascript: URL on older versions.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void resizeHeight() {
        LorveraLogController.debug("[LorveraBannerView] Start resizeHeight()");
            // In this branch getContentSize ignores its arguments and asks LorveraMRAIDHelper for
            // the size.
            if (modal.getHeight() > 0) {
            getContentSize(modal.getWidth(), modal.getHeight());
        } else if (rootActivity != null) {
            // Once a size is resolved, later calls do nothing until prepareLoadCampaign clears the
            // flag.
            if (!sizeResolved) {
                // evaluateJavascript exists only from API 19, hence the split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Apply call on Kitkat and later
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // evaluateJavascript must be called on the UI thread, and its callback
                            // also arrives there.
                            webView.evaluateJavascript("typeof setImageSize", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String o) {
                                    this.onTypeResult(o);
                                }
                                public void onTypeResult(String s) {
                                    // The result comes back JSON-encoded, so a defined function
                                    // reads as "\"function\"" with quotes. Only when setImageSize
                                    // is missing is a measurement scheduled; otherwise nothing is
                                    // scheduled here.
                                    if (!s.equals("\"function\"")) {
                                        if (timer == null) {
                                            timer = new Timer();
                                        }
                                        // The first measurement starts a fresh retry budget by
                                        // resetting retryCount to 0.
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                retryCount = 0;
                                                evaluateWebViewWidthAndHeight();
                                            }
                                        };
                                        // The first measurement runs 700 ms later on the shared
                                        // timer; retries after it use 400 ms.
                                        timer.schedule(task, 700);
                                    }
                                }
                            });
                        }
                    });
                } else { // Apply call on pre Kitkat
                    // On older versions the page measures itself and calls back into
                    // getContentSize through its interface object, unless setImageSize is defined.
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript: (typeof setImageSize === \"function\" ? void(0) : interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight))");
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the page body's offsetWidth, then offsetHeight, through two chained evaluateJavascript
     * calls, and passes both to getContentSize or schedules a retry. It is also callable from page
     * JavaScript and from Timer threads, so all work is posted to the UI thread.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void evaluateWebViewWidthAndHeight() {
        // Posting to the UI thread is required because WebView methods must run there, while
        // callers include Timer threads.
        this.rootActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (webView != null) {
                    // The height is only requested after the width has arrived, so both values
                    // come from the same callback chain.
                    webView.evaluateJavascript("document.body.offsetWidth", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String o) {
                            this.onWidth(o);
                        }
                        public void onWidth(final String widthValue) {
                            webView.evaluateJavascript("document.body.offsetHeight", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String o) {
                                    this.onHeight(o);
                                }
                                public void onHeight(String heightValue) {
                                    // Both values arrive as JSON text; a plain number such as
                                    // "320" parses, while "null", for example when the body is
                                    // missing, throws NumberFormatException and is retried.
                                    try {
                                        int width = Integer.parseInt(widthValue);
                                        int height = Integer.parseInt(heightValue);
                                        // A zero in either dimension means the page has not laid
                                        // out yet, so it is retried rather than used.
                                        if (width != 0 && height != 0) {
                                            getContentSize(width, height);
                                        } else {
                                            scheduleContentSizeRetry();
                                        }
                                    } catch (NumberFormatException e) {
                                        // A parse failure consumes a retry exactly like a zero
                                        // size.
                                        LorveraLogController.debug("[LorveraBannerView] NumberFormatException - ", e);
                                        scheduleContentSizeRetry();
                                    }
                                }
                            });
                        }

                    });
                }
            }
        });
    }

    /**
     * Retries every 400 ms on the shared timer, created again if it was cancelled. After the eleventh failed
     * measurement (retryCount 11), the banner is hidden and the host gets openNoAdCallback. That
     * is about 700 + 10 × 400 = 4700 ms after the first measurement was scheduled.
     */
    private void scheduleContentSizeRetry() {
        // The counter is shared with the pre-API-19 path, and resizeHeight resets it when it
        // schedules the first measurement.
        retryCount++;
        LorveraLogController.debug("[LorveraBannerView] Dynamic count: " + retryCount);
        // The give-up runs on whatever thread reported the failure; the no-ad callback goes only
        // to a non-null listener.
        if (retryCount > 10) {  // Give up after 10 retries and report no ad
            setVisibility(View.GONE);
            if (lorveraControllerListener != null) lorveraControllerListener.openNoAdCallback(lorveraController);
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    evaluateWebViewWidthAndHeight();
                }
            };
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(task, 400);
        }
    }

    /**
     * Called from the page with its size in dp. With a fixed modal height, the arguments are
     * ignored and the size comes from LorveraMRAIDHelper. Otherwise dp are converted to px. For
     * example, 320x50 dp at density 2.0 gives a 640x100 web view. The banner container keeps the
     * full bannerWidth, and the web view is centered inside it.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void getContentSize(final int width, final int height) {
        // A positive modal height takes priority over the page's numbers, which are ignored in
        // this branch.
        if (modal != null && modal.getHeight() > 0) {
            sizeResolved = true;
            // bannerHeight and calculatedHeight are equal here; only the width can differ from
            // bannerWidth.
            bannerHeight = LorveraMRAIDHelper.getCalculatedHeight(modal, displayMetrics);
            calculatedHeight = bannerHeight;
            calculatedWidth = LorveraMRAIDHelper.getCalculatedWidth(modal, displayMetrics);

            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    }
                    // Params are read back from the views on the UI thread, so they reflect
                    // whatever the parent layout installed.
                    bannerLayoutParams = (LinearLayout.LayoutParams) LorveraBannerView.this.getLayoutParams();

                    if (webLayoutParams != null) {
                        webLayoutParams.width = calculatedWidth;
                        webLayoutParams.height = calculatedHeight;
                        // Centering keeps a web view narrower than bannerWidth in the middle of
                        // the banner.
                        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }
                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = bannerWidth;
                        bannerLayoutParams.height = bannerHeight;
                    }

                    // resizeBanner writes bannerWidth and bannerHeight into this view's current
                    // params; the setLayoutParams calls below trigger the relayout.
                    resizeBanner();

                    if (webView != null) {
                        if (webLayoutParams != null) {
                            webView.setLayoutParams(webLayoutParams);
                        }
                        if (bannerLayoutParams != null) {
                            // The same LinearLayout params object is applied to the banner layout
                            // and, further down, to this view.
                            LorveraBannerView.this.getBannerLayout().setLayoutParams(bannerLayoutParams);
                        }
                        webView.setVisibility(View.VISIBLE);
                    }

                    if (bannerLayoutParams != null) {
                        LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    }
                }

            });

        } else {

            // Retry only below API level 19, where resizeHeight() cannot evaluate the page size
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // This is the pre-API-19 give-up, reached on the first zero answer that arrives
                // after eleven retries.
                if (retryCount > 10) {
                    setVisibility(View.GONE);
                    if (lorveraControllerListener != null) lorveraControllerListener.openNoAdCallback(lorveraController);
                } else if (width == 0 || height == 0) {
                    try {
                        retryGetContentSize();
                        return;
                    } catch (Exception e) {
                        retryGetContentSize();
                        return;
                    }
                }
            }

            // Only a positive width and height resolve the size; on API 19 and later a zero or
            // negative size returns here without any change.
            if (width > 0 && height > 0) {

                sizeResolved = true;

                rootActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Density is read at run time, so the conversion follows the current
                        // configuration.
                        float density = getResources().getDisplayMetrics().density;

                        // Size of the intended WebView load are in dp
                        final int dpWidth = width;
                        final int dpHeight = height;

                        // The cast truncates toward zero, so 50 dp at density 2.625 gives 131 px.
                        bannerHeight = (int) (dpHeight * density);
                        calculatedHeight = bannerHeight;
                        calculatedWidth = (int) (dpWidth * density);

                        if (webView != null) {
                            webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        }
                        bannerLayoutParams = (LinearLayout.LayoutParams) LorveraBannerView.this.getLayoutParams();

                        if (webLayoutParams != null) {
                            webLayoutParams.width = calculatedWidth;
                            webLayoutParams.height = calculatedHeight;
                            webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        }
                        if (bannerLayoutParams != null) {
                            bannerLayoutParams.width = bannerWidth;
                            bannerLayoutParams.height = bannerHeight;
                        }

                        resizeBanner();

                        if (webView != null) {
                            if (webLayoutParams != null) {
                                webView.setLayoutParams(webLayoutParams);
                            }
                            if (bannerLayoutParams != null) {
                                LorveraBannerView.this.getBannerLayout().setLayoutParams(bannerLayoutParams);
                            }
                            webView.setVisibility(View.VISIBLE);
                        }

                        if (bannerLayoutParams != null) {
                            LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                        }

                    }
                });

            }
        }
    }

    /**
     * Pre-API-19 retry: after 400 ms on the shared timer, the page measures its body and calls
     * getContentSize again. Counts 0 through 10 each schedule a retry, so the twelfth zero answer,
     * arriving with retryCount 11, hides the banner.
     */
    private void retryGetContentSize() {
        retryCount++;
        if (timer == null) {
            timer = new Timer();
        }
        // The task runs on the Timer thread and hops to the UI thread, because loadUrl must be
        // called there.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assumes the web view is still attached when the task fires;
                        // destroyBanner cancels the timer to stop pending tasks.
                        webView.loadUrl("javascript:interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight)");
                    }
                });
            }
        };
        // Scheduling on a cancelled Timer throws, which is why the field is recreated above when
        // it is null.
        timer.schedule(task, 400);

    }

    /**
     * Exposed to page JavaScript with the image width and height as strings. The banner height
     * comes from the modal or from the image's aspect ratio, the result is sent back to the page's
     * setImageSize in dp, and the web view and banner are both sized to bannerWidth by
     * bannerHeight.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void getImageSize(String width, String height) {
        // A fixed modal height is used as given, without the density conversion that
        // getContentSize applies through the helper.
        if (modal != null && modal.getHeight() > 0) {
            sizeResolved = true;
            // A null height in the other branch leaves bannerHeight unchanged but still resends
            // and reapplies the current size below.
            bannerHeight = modal.getHeight();
        } else {
            // parseDouble throws for a null or non-numeric width when the height is present, and
            // that exception propagates to the bridge call.
            if (height != null) {
                sizeResolved = true;

                double widthValue = Double.parseDouble(width);
                double heightValue = Double.parseDouble(height);
                LorveraLogController.debug("[LorveraBannerView] getImageSize: " + widthValue + " , " + heightValue);

                // The 320 factors cancel, so the result is heightValue / widthValue × bannerWidth;
                // for example, a 300×250 image in a 1080 px banner gives 900 px.
                bannerHeight = (int) (heightValue / widthValue * 320.0 * (bannerWidth / 320.0));
            }
        }

        // Pixel sizes are converted back to dp for the page, rounding up; 1080×900 px at density
        // 3.0 gives 360.0×300.0.
        final double density = rootActivity.getResources().getDisplayMetrics().density;

        // These are doubles, so the page receives strings such as '360.0'.
        final double dpWidth = Math.ceil(bannerWidth / density);
        final double dpHeight = Math.ceil(bannerHeight / density);

        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // The page's setImageSize receives the dp values as quoted strings.
                    webView.loadUrl("javascript:setImageSize('" + dpWidth + "', '" + dpHeight + "')");
                    webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                    bannerLayoutParams = (LinearLayout.LayoutParams)LorveraBannerView.this.getLayoutParams();

                    if (webLayoutParams != null) {
                        // Unlike getContentSize, the web view here takes the full banner size and
                        // is not centered.
                        webLayoutParams.width = bannerWidth;
                        webLayoutParams.height = bannerHeight;
                    }
                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = bannerWidth;
                        bannerLayoutParams.height = bannerHeight;
                    }

                    resizeBanner();

                    if (webView != null) {
                        if (webLayoutParams != null) {
                            webView.setLayoutParams(webLayoutParams);
                        }
                        if (bannerLayoutParams != null) {
                            LorveraBannerView.this.getBannerLayout().setLayoutParams(bannerLayoutParams);
                        }
                        webView.setVisibility(View.VISIBLE);
                    }

                    if (bannerLayoutParams != null) {
                        LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    }
                }
            }
        });
    }


    /**
     * The modal type is a 1-based numeric string indexing LorveraBannerCampaignType.values(). For
     * example, "1" selects the first constant. A non-numeric type throws NumberFormatException, an
     * out-of-range number throws ArrayIndexOutOfBoundsException, and reordering the enum changes
     * the mapping.
     */
    @Override
    public void loadContent() {
        // get expected modal type of lorveraBannerView
        this.bannerCampaignType = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(modal.getType()) - 1];
        // The image loader receives the current bannerWidth and bannerHeight, so any size known
        // before loading flows into the generated HTML.
        switch (bannerCampaignType) {

            // Image campaigns render generated HTML in the web view, so they go through the same
            // web view path as HTML ads.
            case LORVERA_CAMPAIGN_TYPE_IMAGE:
                this.loadImageCampaign(this.modal, this.bannerWidth, this.bannerHeight, lorveraController);
                break;

            // MRAID content is loaded from the modal's html value; MRAID events later arrive
            // through handleMRAIDBannerEvent and handleLorveraBannerEvent.
            case LORVERA_CAMPAIGN_TYPE_MRAID:
                this.loadHtmlCampaign(this.modal, lorveraController);
                break;

            case LORVERA_CAMPAIGN_TYPE_VIDEO:
                this.loadVideoCampaign(this.modal, lorveraController);
                break;

            // Any other campaign type is treated as HTML.
            default:
                this.loadHtmlCampaign(this.modal, lorveraController);
        }
    }


    /**
     * Wraps the image and its click URL in generated HTML and loads it; nothing happens unless
     * both the client and the web view are attached.
     */
    private void loadImageCampaign(final LorveraModal adResource, final int width, final int height,
                                   LorveraController lorveraController) {
        LorveraLogController.debug(
                "[LorveraBannerView] loadImageCampaign from " +lorveraController.toString() + " " + width + "x" + height);

        // The client must exist, because size callbacks and script injection depend on it.
        if (webViewClient != null && webView != null) {

            // The width and height come from the caller, usually bannerWidth and bannerHeight.
            String bannerHTML = LorveraUtil.makeBanner(adResource.getImg(), adResource.getUrl(), width, height);

            // Depend on API level, use different webView.load method
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webView.loadData(bannerHTML, "text/html", "utf-8");
            } else {
                webView.loadDataWithBaseURL(null, bannerHTML, "text/html", "utf-8", null);
            }

        }

    }

    /**
     * The modal's html value is passed to loadUrl, so it is treated as a URL to open, not as
     * markup.
     */
    private void loadHtmlCampaign(final LorveraModal adResource, LorveraController lorveraController) {
        LorveraLogController.debug("[LorveraBannerView] loadHTMLCampaign from " + lorveraController.toString());
        if (webView != null && webViewClient != null) {
            // Nothing loads unless both the web view and its client are attached.
            webView.loadUrl(adResource.getHtml());
        }
    }

    /**
     * Builds a video view that fills the banner layout and wires its events to the controller and
     * listener. A null modal loads nothing.
     */
    private void loadVideoCampaign(final LorveraModal adResource, LorveraController controller) {
        if (adResource != null) {
            // The video view replaces the web view for this campaign and is registered through
            // setVideoView before being added.
            videoView = new LorveraVideoView(rootActivity, adResource, rootActivity, controller.adCode);
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.setVideoView(videoView);
            // The video is added to the banner layout, where the countdown label and close button
            // are later placed over it through its control view.
            this.getBannerLayout().addView(videoView);
            // Listener callbacks report lifecycle to the controller, move the video in and out of
            // full screen, and route clicks.
            videoView.setListener(new LorveraVideoView.LorveraVideoViewListener() {
                @Override
                public void onVideoViewCreate(LorveraVideoView videoView) {
                    LorveraLogController.debug("[LorveraBannerView] onVideoViewCreated");
                    // Creation counts as loaded; readiness to show is reported separately in
                    // onVideoReady.
                    lorveraController.bannerLoaded();
                }

                @Override
                public void onVideoFail(LorveraVideoView view) {
                    // Video failures reuse the controller's web-view failure path.
                    lorveraController.webViewLoadFailed();
                }

                @Override
                public void onVideoReady(LorveraVideoView view) {
                    // configure ad server values for video banner
                    getContentSize(modal.getWidth(), modal.getHeight());
                    // Close-button settings are applied only once the video is ready, because
                    // addCloseButton does nothing while the video view is still loading.
                    applyServerSetting();
                    // if there's animation, the controller callback is fired when the animation is finished
                    if (!enableFadeInAnimation) {
                        lorveraController.bannerIsReadyToShow();
                    }
                }

                @Override
                public void onVideoPlay(LorveraVideoView mVideoView) {

                }

                @Override
                public void onVideoPause(LorveraVideoView mVideoView) {

                }

                @Override
                public void onVideoFinish(LorveraVideoView mVideoView) {

                }

                @Override
                public void requestLayoutChange(LorveraVideoView videoView, boolean showCloseBtn) {
                    // True moves the video into the full-window overlay and hides the server close
                    // button; false returns the video inline and shows the button again.
                    if (showCloseBtn) {
                        if (closeButton != null) {
                            closeButton.setVisibility(View.INVISIBLE);
                            closeButton.setClickable(false);
                        }
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expandVideoView(LorveraBannerView.this.videoView);
                            }
                        });
                    }
                    else if (!showCloseBtn) {
                        // The button is made clickable again along with being shown, because
                        // hiding it also disabled clicks.
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                            closeButton.setClickable(true);
                        }
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resumeVideoBanner();
                            }
                        });
                    }

                }

                // Opens the URL in the controller's in-app browser; any failure only prints a
                // stack trace.
                @Override
                public void requestInappBrowser(LorveraVideoView view, String url) {
                    LorveraLogController.debug("[LorveraBannerView] loadVideoCanpaign->requestInappBrowser : " + url);
                    try {
                        openInAppBrowser(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The click is reported to the listener before routing, so it fires even for
                // action types that do nothing here. This requires lorveraControllerListener to be
                // set.
                @Override
                public void didVideoBannerClick(final LorveraVideoView videoView, String clickURL) {
                    LorveraLogController.debug("[LorveraBannerView] didVideoBannerClick " + clickURL);

                    lorveraControllerListener.didClick(lorveraController, clickURL);
                    try {
                        // Each action type maps to a LorveraClickHandler call or only a log line;
                        // a failure while routing is printed and swallowed, after the click was
                        // already reported.
                        switch (LorveraClickHandler.getLorveraWebRequestActionType(clickURL)) {
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK] " + clickURL);
                                openInAppBrowser(clickURL);
                                break;

                            // Internal links go to the host through the listener, with the
                            // internal prefix removed by cropInternalPrefix.
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                                lorveraControllerListener.openInAppCallback(lorveraController, LorveraClickHandler.cropInternalPrefix(clickURL));
                                break;

                            // MRAID, Lorvera-action, YouTube and error action types are only
                            // logged here and open nothing.
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + clickURL);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + clickURL);
                                break;

                            // Plain HTTP, external and banner-action links all open in the
                            // external browser.
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK] " + clickURL);
                                LorveraClickHandler.openExternalBrowser(clickURL, rootActivity);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK] " + clickURL);
                                LorveraClickHandler.openExternalBrowser(clickURL, rootActivity);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK] " + clickURL);
                                LorveraClickHandler.openExternalBrowser(clickURL, rootActivity);
                                break;

                            // Market, SMS, phone and email actions also receive the video's modal.
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK] " + clickURL);
                                LorveraClickHandler.openGooglePlay(clickURL, rootActivity, videoView.mLorveraModal);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK] " + clickURL);
                                LorveraClickHandler.openSMSRequest(clickURL, rootActivity, videoView.mLorveraModal);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK] " + clickURL);
                                LorveraClickHandler.openDialRequest(clickURL, rootActivity, videoView.mLorveraModal);
                                break;

                            // The controller registers its video-player receiver before the player
                            // opens.
                            case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK] " + clickURL);
                                // Registering first means the receiver exists before the player
                                // can send its first broadcast.
                                lorveraController.createVideoPlayerBroadcastReceiver();
                                LorveraClickHandler.openVideoPlayer(clickURL, rootActivity);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK] " + clickURL);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK] " + clickURL);
                                LorveraClickHandler.openEmailRequest(clickURL, rootActivity, videoView.mLorveraModal);
                                break;

                            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                                LorveraLogController.debug("[[LorveraBannerView] didVideoBannerClick: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR] " + clickURL);
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Mute changes from the player are forwarded to the listener unchanged.
                @Override
                public void videoPlayerMuteStatusChanged(LorveraVideoView view, boolean muted) {
                    LorveraLogController.debug("[LorveraBannerView] videoPlayerMuteStatusChanged: " + muted);
                    lorveraControllerListener.didVideoPlayerMuteStatusChanged(lorveraController, muted);
                }

                // Full-screen changes from the player are forwarded to the listener unchanged.
                @Override
                public void lorveraVideoBannerIsChangeToFullscreenMode(LorveraVideoView view, boolean isFullscreen) {
                    LorveraLogController.debug("[LorveraBannerView] lorveraVideoBannerIsChangeToFullscreenMode(" + isFullscreen + ")");
                    lorveraControllerListener.lorveraBannerIsChangeToFullscreenMode(lorveraController, isFullscreen);
                }

            });

        }

    }

    /**
     * Writes bannerWidth and bannerHeight into this view's current params object in place; no
     * relayout is requested, so callers follow it with setLayoutParams.
     */
    @Override
    public void resizeBanner() {
        if (this.getLayoutParams() != null) {
            this.getLayoutParams().width = bannerWidth;
            this.getLayoutParams().height = bannerHeight;
        }
    }

    /**
     * Clears the resolved flag so resizeHeight measures again for the next campaign.
     */
    @Override
    public void prepareLoadCampaign() {
        sizeResolved = false;
    }

    /**
     * Writes the given size into this view's current params in place, without requesting a
     * relayout, so callers must set the params or trigger layout afterwards.
     */
    public void resizeBannerWithMRAID(int width, int height){

        LorveraLogController.debug("[LorveraBannerView] resizeBanner!");

        if(this.getLayoutParams() != null) {
            this.getLayoutParams().width = width;
            this.getLayoutParams().height = height;
        }
    }

    /**
     * Same in-place write as resizeBannerWithMRAID, applied to the web view's params.
     */
    public void resizeBannerWebViewWithMRAID(int width, int height){
        if(webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = width;
            webView.getLayoutParams().height = height;
        }
    }

    /**
     * Posts the resize notice to the UI thread and only when a listener exists.
     */
    private void notifyResizeBanner(){
        if(lorveraControllerListener != null){
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lorveraControllerListener.onResizeBanner(lorveraController);
                }
            });
        }
    }


    /**
     * Reads the modal config. A non-zero allowclose value creates a hidden close button and a
     * hidden countdown label, then starts a timer that reveals the button after closetimeout
     * seconds while the label counts down. For example, "5" shows 5, 4, 3, 2, 1 and reveals the
     * button at five seconds.
     */
    public void applyServerSetting() {

        // Without a modal or config nothing is created.
        if (modal != null && modal.getConfig() != null) {
            // check server value whether the banner has a close button
            int allowClose = Integer.parseInt(modal.getConfig().getAllowclose());

            // allowclose must be an integer string; a non-numeric value throws
            // NumberFormatException from parseInt above, which this method does not catch.
            if (allowClose != 0) {
                // Both views start INVISIBLE so they keep their place in the layout until the
                // timers show them.
                prepareCloseButton();
                closeButton.setVisibility(View.INVISIBLE); // hide close button until the timeout

                createCountdownLabel();
                countdownLabel.setVisibility(View.INVISIBLE);

                //Time to wait before showing the close button
                try {
                    // A timeout that is not a number falls back to 0, showing the button at once.
                    countdownSeconds = Integer.valueOf(modal.getConfig().getClosetimeout());
                } catch (NumberFormatException e) {
                    LorveraLogController.info("[LorveraBannerView] " + e.getMessage());
                    countdownSeconds = 0;
                }
                // Negative timeouts are clamped to 0, which hides the label and shows the button
                // on the next handler pass.
                if (countdownSeconds < 0) countdownSeconds = 0;

                // time to wait before showing close button
                setupCloseButtonTimer(countdownSeconds);
                setupCountDownLabelWithTime(countdownSeconds);
            }
        }


    }

    /**
     * Reveals the close button after the given number of seconds; any earlier pending reveal is
     * cancelled first.
     */
    private void setupCloseButtonTimer(int endTime) {
        cancelCloseButtonTimer();
        // With a custom close requested by the MRAID page, the server button is never revealed.
        if (useCustomClose) {
            return;
        }
        // The no-argument Handler binds to the looper of the calling thread and throws if that
        // thread has none.
        closeButtonHandler = new Handler();
        // For example, 5 seconds posts the reveal 5000 ms later.
        closeButtonHandler.postDelayed(showCloseButtonTaskBlock, endTime * 1000);
    }
    // task block for a delayed runnable thread
    public Runnable showCloseButtonTaskBlock = new Runnable() {
        @Override
        public void run() {
            showCloseButton();
        }
    };

    /**
     * Removes every pending post on the handler, then drops the handler.
     */
    private void cancelCloseButtonTimer() {
        if (closeButtonHandler != null) {
            closeButtonHandler.removeCallbacksAndMessages(null);
            closeButtonHandler = null;
        }
    }

    /**
     * Shows the starting number and ticks it down once per second; 0 hides the label immediately
     * instead.
     */
    private void setupCountDownLabelWithTime(int i) {
        cancelCountdown();
        if (useCustomClose) {
            return;
        }
        // With no wait the label is hidden at once and no timer is started.
        if (i == 0) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownLabel.setVisibility(View.GONE);
                }
            });
            return;
        }
        // A fresh Timer every call, because cancelCountdown cancelled and nulled the previous one.
        countdownTimer = new Timer();
        // cancelCountdown has just nulled the task, so a new one is always created here.
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    tickCountdown();
                }
            };
        }
        // The first tick comes one second after the start and then every second on the Timer
        // thread.
        countdownTimer.schedule(countdownTask, 1000, 1000);

        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownLabel.setText(String.valueOf(countdownSeconds));
                countdownLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cancels the countdown timer and task and drops both references, so the next countdown starts
     * clean.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Runs on the countdown Timer thread, so label updates are posted to the UI thread. Starting
     * from 3, the label reads 3, then 2, then 1, and is hidden at the third tick.
     */
    private void tickCountdown() {
        countdownSeconds--;
        // Cancelling from inside the running task is allowed; no further ticks occur.
        if (countdownSeconds <= 0) {
            // hide countdown label
            cancelCountdown();
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownLabel.setVisibility(View.GONE);
                }
            });
        } else {
            // The posted runnable reads countdownSeconds when it runs, so it shows the newest
            // value.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownLabel.setText(String.valueOf(countdownSeconds));
                }
            });
        }
    }

    /**
     * Delegates to addCloseButton, which decides the parent and button size by campaign type.
     */
    private void prepareCloseButton() {
        addCloseButton();
    }

    /**
     * Only makes the existing button visible; it does not create one.
     */
    private void showCloseButton() {
        if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a 16 dp square label at the top right with orange text over a faint black background.
     */
    private void createCountdownLabel() {
        countdownLabel = new TextView(rootActivity);
        countdownLabel.setTextColor(Color.parseColor("#f88a4c"));
        countdownLabel.setBackgroundColor(Color.parseColor("#000000"));
        // An alpha of 20 out of 255 makes the black background almost transparent.
        countdownLabel.getBackground().setAlpha(20);

        // displayMetrics is filled in initMraid and refreshed on configuration change, so the size
        // follows the current screen.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        float scale = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pixels, pixels);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownLabel.setLayoutParams(layoutParams);
        countdownLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // The label goes onto the video's control view for video campaigns and onto the banner
        // layout otherwise, matching where addCloseButton puts the button.
        if (lorveraController.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
            videoView.controlView.addView(countdownLabel);
        } else {
            bannerLayout.addView(countdownLabel);
        }
    }

    /**
     * For video, nothing is added while the view state is STATE_LOADING. Both variants use a 30 dp button at
     * the top right, and a tap hides the banner.
     */
    private void addCloseButton() {

        // The campaign type comes from the controller, not from bannerCampaignType set by
        // loadContent.
        if (lorveraController.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
            // While the video view is still loading, no button is created and closeButton keeps
            // its previous value.
            if (videoView.getViewState() == LorveraVideoView.STATE_LOADING) return;

            closeButton = new LorveraImageButton(rootActivity, "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=",
                    16,
                    16,
                    LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            // Tapping the button collapses and tears down the whole banner through hideBanner.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBanner();
                }
            });
            // closeButtonSize converted with the current metrics; 30 dp at density 3.0 gives 90
            // px.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, closeButtonSize, displayMetrics);
            RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(pixels, pixels);
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeButtonParam);
            // The video button sits in the video's control view, above the video surface.
            videoView.controlView.addView(closeButton);

        } else {

            closeButton = new LorveraImageButton(rootActivity, "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=",
                    16,
                    16,
                    LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBanner();
                }
            });
            // The same 30 dp size as the video branch, written as a literal instead of
            // closeButtonSize.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
            RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(pixels, pixels);
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeButtonParam);
            // The non-video button goes into the banner layout over the web view.
            bannerLayout.addView(closeButton);

        }
    }


    /**
     * Collapses and destroys the banner on the UI thread in a fixed order: willHideBanner, shrink
     * to 1 px, hide the web and video views, hide the button, didHideBanner, onResizeBanner, then
     * destroyBanner.
     */
    private void hideBanner(){
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(lorveraControllerListener != null) {
                    lorveraControllerListener.willHideBanner(lorveraController);
                }

                // Assumes the web view is attached and that its params and this view's params
                // already exist.
                webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams)LorveraBannerView.this.getLayoutParams();
                webLayoutParams.width = bannerWidth;
                // The height is set to 1 px rather than 0 here.
                webLayoutParams.height = 1;
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = 1;
                resizeBannerWithMRAID(bannerWidth, 1);
                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(View.GONE);
                }
                // The video view takes the web view's params and is destroyed, not only hidden.
                if(videoView != null){
                    videoView.setLayoutParams(webLayoutParams);
                    LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    videoView.setVisibility(View.GONE);
                    videoView.destroy();
                }

                if(closeButton != null) {
                    closeButton.setVisibility(GONE);
                }

                // The listener hears didHideBanner before onResizeBanner, and both fire before
                // teardown.
                if(lorveraControllerListener != null) {
                    lorveraControllerListener.didHideBanner(lorveraController);
                }

                // The resize notice lets the host react to the collapsed 1 px banner.
                if(lorveraControllerListener != null) {
                    lorveraControllerListener.onResizeBanner(lorveraController);
                }

                // destroy the entire banner view.
                destroyBanner();
            }
        });
    }

    /**
     * Resume the overlay view of a full screen video or MRAID banner
     */
    @Override
    public void resumeTheOverlayView(){
        // A video overlay takes priority; an expanded MRAID view is closed only when no video view
        // exists.
        LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView()");
        // videoView is checked first, so for a video campaign the MRAID overlay branch is not
        // reached.
        if(videoView != null){
            LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView() - video view is showing on full screen");
            videoView.didClickCloseButton();
        }else if(expandedView != null){
            LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView() - MRAID view is showing on full screen");
            handleMraidClose();
        }
        super.resumeTheOverlayView();
    }


    /**
     * Last mute state the page reported; repeated identical events are ignored, and destroyBanner
     * restores sound settings when it is still true.
     */
    private boolean mraidUnmuted = false;

    /**
     * Below methods are for video playback section.
     */

    private void expandVideoView(LorveraVideoView videoView) {
        // Moves the video from the banner into a full-window overlay added to the activity
        // content, after switching the window to full screen.
        LorveraLogController.debug("[LorveraBannerView] videoExpandHandle");
        // The view-state number is defined by LorveraVideoView; resumeVideoBanner sets the other
        // value when returning inline.
        this.videoView.setViewState(2);

        // Window and bar state is captured before changing it, so resumeVideoBanner can restore
        // it.
        forceFullScreen();

        // expandedView now marks the overlay as showing for resumeTheOverlayView and
        // destroyBanner.
        expandedView = new RelativeLayout(rootActivity);
        ((ViewGroup) this.videoView.getParent()).removeView(videoView);
        // The video keeps its existing RelativeLayout params inside the overlay.
        RelativeLayout.LayoutParams mraidLayoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        expandedView.addView(videoView, mraidLayoutParams);
        // addContentView places the overlay in the activity's content frame, which
        // resumeVideoBanner removes it from again.
        rootActivity.getWindow().addContentView(expandedView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if (lorveraControllerListener != null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, true);
        } else {
            LorveraLogController.debug("[LorveraBannerView] lorveraControllerListener = null");
        }

        // refresh the expanded video view
        LorveraLogController.debug("[LorveraBannerView] refresh videoView components");
        // Reparenting the views calls for a fresh layout and draw of the video and its controls.
        videoView.invalidate();
        videoView.controlView.invalidate();
        videoView.requestLayout();
        videoView.controlView.requestLayout();

    }

    /**
     * Removes the full-window overlay, restores the window state and puts the video back into the
     * banner layout. The listener is told full screen ended even when no overlay existed.
     */
    private void resumeVideoBanner(){
        LorveraLogController.debug("[LorveraBannerView] resumeVideoBannerHandle!");
        // Nothing moves when no overlay is showing.
        if (expandedView != null) {
            expandedView.removeAllViews();
            ((FrameLayout)rootActivity.findViewById(android.R.id.content)).removeView(expandedView);
            // Clearing the field first marks the overlay as gone before the flag restore runs.
            expandedView = null;
            // The flag restore is posted to the main looper, so it runs after the current UI pass.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreWindowFlags();
                }
            });
            // The view state is set back before the video rejoins the banner layout.
            videoView.setViewState(1);
            bannerLayout.addView(videoView);
        }

        // The listener is notified even when no overlay was removed.
        if (lorveraControllerListener != null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, false);
        }
    }

    /**
     * The in-app browser is an activity the controller creates for the URL.
     */
    private void openInAppBrowser(String url) {
        lorveraController.createLorveraBrowserActivity(url);
    }

    /**
     * Below here are methods related to MRAID.
     */


    private int state;
    /**
     * viewable tracks whether this view is VISIBLE; the change event goes to the page only once
     * MRAID is enabled and the first layout is done.
     */
    private boolean viewable;
    /**
     * Set by handleMRAIDBanner; until then the size and position calculations update local values
     * without injecting anything into the page.
     */
    private boolean mraidEnabled;
    /**
     * Set by the first MRAID layout pass; handleMRAIDBanner only pushes sizes immediately when it
     * is already true.
     */
    private boolean layoutDone;
    /**
     * Selects the "interstitial" placement type and the interstitial branches of expand and close.
     */
    private boolean interstitial;
    /**
     * MRAID properties set by page commands and applied on the next expand or resize.
     */
    private MRAIDOrientationProperties orientationProperties;
    private MRAIDResizeProperties resizeProperties;
    private MRAIDExpandAnimationProperties expandProperties;
    /**
     * Metrics of the default display, used for every dp and px conversion in the MRAID code.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Pixel rectangles relative to the content view top; current follows the live view and default
     * the inline banner.
     */
    private Rect currentPosition;
    /**
     * Set on close, so the next layout pass restores current to default before anything else.
     */
    private boolean pendingPositionUpdate;
    private Rect defaultPosition;
    /**
     * Screen size as given by displayMetrics; maxSize is the area an expanded ad may use.
     */
    private Size screenSize;
    private Size maxSize;
    /**
     * Top of the activity content view in pixels, set by calculateMaxSize and subtracted from
     * screen y by calculatePosition.
     */
    private int contentViewTop;
    /**
     * True after forceFullScreen switched a window that was not already full screen; layout passes
     * then skip position and size work until onLayoutWebView clears it.
     */
    private boolean forcingFullScreen;
    /**
     * Set by expandWebView; the next onLayoutWebView fires the state change once the web view has
     * been laid out.
     */
    private boolean stateChangePending;
    /**
     * Set by the page's useCustomClose command; hides the MRAID close button and stops the server
     * button from being revealed.
     */
    private boolean useCustomClose;
    /**
     * Window and bar state captured by forceFullScreen and read back by restoreWindowFlags.
     */
    private boolean wasFullScreen;
    private boolean wasForceNotFullScreen;
    private View titleBar;
    /**
     * Title bar visibility saved before hiding it, used only when no action bar was available.
     */
    private int titleBarVisibility;
    private boolean actionBarShowing;
    /**
     * Orientation requested at construction; restoreOriginalOrientation returns to it.
     */
    private int originalOrientation;
    /**
     * Close button for MRAID expand and resize, separate from the server close button.
     */
    private LorveraImageButton mraidCloseButton;
    /**
     * Handler on the main looper, used to run MRAID work on the UI thread from bridge and timer
     * threads.
     */
    private Handler mainHandler;

    /**
     * Full display size including system bars, used by calculateMaxSize.
     */
    private Size realScreenSize;

    /**
     * Resets MRAID state to loading with no custom close and fresh properties, captures the
     * display metrics and the activity's current orientation, and binds mainHandler to the main
     * looper.
     */
    private void initMraid() {
        LorveraLogController.debug("[LorveraBannerView] setUpMRAID()");

        // Every banner starts in the loading state; handleMRAIDBanner or the first layout moves it
        // to default.
        state = STATE_LOADING;
        viewable = false;
        useCustomClose = false;

        orientationProperties           = new MRAIDOrientationProperties();
        resizeProperties                = new MRAIDResizeProperties();
        expandProperties                = new MRAIDExpandAnimationProperties();
        displayMetrics                  = new DisplayMetrics();

        // Fills displayMetrics from the default display; onConfigurationChanged refreshes it.
        rootActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        currentPosition = new Rect();
        defaultPosition = new Rect();
        maxSize         = new Size();
        screenSize      = new Size();
        realScreenSize  = new Size();

        // Captured here, so expand and close restore the orientation the activity had when this
        // view was built.
        originalOrientation = rootActivity.getRequestedOrientation();

        // Bound to the main looper explicitly, so posts from any thread reach the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * After rotation the metrics are refreshed, so later dp conversions and screen sizes use the
     * new dimensions.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LorveraLogController.debug("[LorveraBannerView] onConfigurationChanged "
                + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));

        // Only the metrics change here; the MRAID sizes are recomputed on the next layout pass.
        rootActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Uses this view's own visibility for viewability and for the web view, while the window
     * visibility argument decides pause or resume; a hidden window with this view VISIBLE keeps
     * viewable true but pauses the web view.
     */
    public void onWindowVisibleChanged(int visibility) {
        // The view's own visibility, not the window's, is what the page hears as viewable.
        int v = getVisibility();
        LorveraLogController.debug("[LorveraBannerView] onWindowVisibilityChanged " + LorveraMRAIDHelper.getVisibilityString(visibility)
                + " (actual " + LorveraMRAIDHelper.getVisibilityString(v) + ")");

        // A change event is fired only when viewability actually changed.
        setViewable(v);

        if (webView != null) {
            webView.setVisibility(v);
            // Any window visibility other than VISIBLE pauses the web view.
            if(visibility != View.VISIBLE) {
                pauseWebView(webView);
            } else {
                webView.onResume();
            }
        }
    }

    /**
     * Records viewability and tells the page only on a change once MRAID is enabled and laid out;
     * otherwise the value is reported later by handleMRAIDBanner or the first layout.
     */
    private void setViewable(int visibility) {
        boolean isViewable = (visibility == View.VISIBLE);
        if (isViewable != viewable) {
            viewable = isViewable;
            // Before MRAID is enabled or laid out, the new value is only recorded.
            if (mraidEnabled && layoutDone) {
                fireViewableChangeEvent();
            }
        }
    }

    /**
     * Drives MRAID updates from layout changes: recompute sizes while expanded or resized, update
     * the default position or restore it after a close, keep the resized position, and on the
     * first pass after MRAID is enabled move from loading to default and fire the startup events.
     */
    public void onLayoutChange(boolean isCurrent, int left, int top, int right, int bottom) {
        LorveraLogController.debug("[LorveraBannerView] onLayout (" + state + ") " + isCurrent + " " + left + " " + top + " " + right + " " + bottom);

        // Non-MRAID banners skip all of this work.
        if(bannerCampaignType!= LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) return;

        // While the window is being forced full screen, sizes and positions are not recomputed;
        // only onLayoutWebView runs.
        if (forcingFullScreen) {
            LorveraLogController.debug("[LorveraBannerView] onLayout ignored");
            onLayoutWebView(webView, isCurrent, left, top, right, bottom);
            return;
        }

        // Expanded and resized views can change the usable area, so it is measured again here;
        // loading and default states are measured in onLayoutWebView.
        if (state == STATE_EXPANDED || state == STATE_RESIZED) {
            calculateScreenSize();
            calculateMaxSize();
        }

        // After a close, current takes the default rectangle again instead of being measured.
        if (pendingPositionUpdate) {
            pendingPositionUpdate = false;
            currentPosition = new Rect(defaultPosition);
            setCurrentPosition();
        }
        else {
            // Otherwise the default position is measured from this view.
            calculatePosition(false);
        }

        // The resized rectangle is reapplied on a later main-looper pass, after the default
        // position above is up to date.
        if (state == STATE_RESIZED && isCurrent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setResizedViewPosition();
                }
            });
        }

        // From here on, setViewable and handleMRAIDBanner push values to the page directly.
        layoutDone = true;

        // The first layout after MRAID is enabled completes the startup sequence: state default,
        // then ready, then viewable if visible.
        if (state == STATE_LOADING && mraidEnabled && !interstitial) {
            state = STATE_DEFAULT;
            fireStateChangeEvent();
            fireReadyEvent();
            if (viewable) fireViewableChangeEvent();
        }

        // The web view pass runs last, so it sees the updated default position and sizes.
        onLayoutWebView(webView, isCurrent, left, top, right, bottom);

    }

    /**
     * Second half of a layout pass for the given web view: clears the forced-full-screen flag when
     * the frame no longer matches, measures screen and max size in loading or default state,
     * measures the current position unless a restore is pending, and fires a pending state change.
     */
    private void onLayoutWebView(WebView wv, boolean current, int left, int top, int right, int bottom) {

        // Only the current web view is handled; any other is ignored.
        boolean currentView = wv == webView;

        LorveraLogController.debug("[LorveraBannerView] onLayoutWebView " + (wv == webView ? "1 " : "2 ") + currentView + " ("
                + state + ") " + current + " " + left + " " + top + " " + right + " " + bottom);

        if (!currentView) {
            LorveraLogController.debug("[LorveraBannerView] onLayoutWebView ignored, not current");
            return;
        }

        // While forcing full screen, a frame that differs from maxSize in both width and height
        // ends the forced phase and skips this pass.
        if (forcingFullScreen) {
            Rect frame = new Rect();
            rootActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // Both dimensions must differ; a match in either one lets the pass continue.
            if (frame.height() != maxSize.height && frame.width() != maxSize.width) {
                LorveraLogController.debug("[LorveraBannerView] onLayoutWebView ignored, isForcingFullScreen");
                forcingFullScreen = false;
                return;
            }
        }

        // Inline states measure the usable area here; expanded and resized states were measured in
        // onLayoutChange.
        if (state == STATE_LOADING || state == STATE_DEFAULT) {
            calculateScreenSize();
            calculateMaxSize();
        }

        // With a restore pending, the current position is left to onLayoutChange.
        if (!pendingPositionUpdate) {
            calculatePosition(true);
            // For interstitials, the default position follows the current one.
            if (interstitial && !defaultPosition.equals(currentPosition)) {
                defaultPosition = new Rect(currentPosition);
                setDefaultPosition();
            }
        }

        // The state event for an expand is sent only here, after the expanded web view has been
        // laid out.
        if (stateChangePending) {
            stateChangePending = false;
            if (interstitial) {
                state = STATE_DEFAULT;
                layoutDone = true;
            }
            LorveraLogController.debug("[LorveraBannerView] calling fireStateChangeEvent 1");
            fireStateChangeEvent();
        }

    }

    /**
     * Stores the real display size and the metrics size, and pushes the screen size to the page
     * only when it changed and MRAID is enabled.
     */
    private void calculateScreenSize() {
        Configuration config = getResources().getConfiguration();
        boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        LorveraLogController.debug("[LorveraBannerView] calculateScreenSize orientation " + (portrait ? "portrait" : "landscape"));

        // Metrics from getMetrics exclude some system decorations, so this can be smaller than the
        // real size read below.
        int x = displayMetrics.widthPixels;
        int y = displayMetrics.heightPixels;

        // getRealSize reports the full display size including system bars.
        Display display = rootActivity.getWindowManager().getDefaultDisplay();
        Point dim = new Point();
        display.getRealSize(dim);
        LorveraLogController.debug("[LorveraBannerView] calculateScreenSize real screen size " + dim.x + "x" + dim.y);

        LorveraLogController.debug("[LorveraBannerView] calculateScreenSize screen size " + x + "x" + y);

        realScreenSize.width = dim.x;
        realScreenSize.height = dim.y;

        // The page is told only about a change, so repeated layout passes do not re-inject the
        // same size.
        if (x != screenSize.width || y != screenSize.height) {
            screenSize.width = x;
            screenSize.height = y;
            if (mraidEnabled) {
                setScreenSize();
            }
        }
    }

    /**
     * Measures status bar, title area and navigation bar and derives the largest area an expanded
     * ad may cover. With a real height of 2400 px, a 72 px status bar and a 144 px navigation bar,
     * the max height is 2184 px, or 2256 px when the status bar is to be hidden.
     */
    private void calculateMaxSize() {
        Rect frame = new Rect();
        Window win = rootActivity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(frame);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize frame [" + frame.left + "," + frame.top + "][" + frame.right + "," + frame.bottom
                + "] (" + frame.width() + "x" + frame.height() + ")");

        // The visible frame's top is the space taken by the status bar.
        int statusHeight = frame.top;
        // contentViewTop is also used by calculatePosition to make positions relative to the
        // content view.
        contentViewTop = win.findViewById(android.R.id.content).getTop();
        int titleHeight = contentViewTop - statusHeight;
        // The navigation bar height comes from the controller's root activity through LorveraUtil.
        int navigationBarHeight = LorveraUtil.getNavigationBarHeight(lorveraController.getRootActivity());

        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize frame height " + frame.height());
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize statusHeight " + statusHeight);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize titleHeight " + titleHeight);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize navigationBarHeight " + navigationBarHeight);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize contentViewTop " + contentViewTop);

        // The frame width is the candidate max width when the status bar stays visible.
        int x = frame.width();
        int y = screenSize.height - contentViewTop;

        int realMaxX = realScreenSize.width;
        // The usable height without hiding the status bar subtracts both bars from the real
        // height.
        int realMaxY = realScreenSize.height - statusHeight - navigationBarHeight;

        // Hiding the status bar for an expand gives its height back to the max height.
        int maxHeight = expandProperties != null && expandProperties.isNeedToHideStatusBar ? realScreenSize.height - navigationBarHeight : realMaxY;

        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize max size width " + x + " height " + y);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize real max size width " + realMaxX + " height " + realMaxY);

        // The page is told only when the width or height changed and MRAID is enabled.
        if (x != maxSize.width || maxHeight != maxSize.height) {
            // When the status bar is hidden, the max width is the metrics screen width instead of
            // the visible frame width.
            if (expandProperties != null && expandProperties.isNeedToHideStatusBar) {
                maxSize.width = screenSize.width;
                maxSize.height = maxHeight;
            }else{
                maxSize.width = x;
                maxSize.height = maxHeight;
            }
            if (mraidEnabled) {
                setMaxSize();
                LorveraLogController.debug("[LorveraBannerView] calculateMaxSize update max size width " + maxSize.width + " height " + maxSize.height);
            }
        }
    }

    /**
     * The current position is measured on the controller's lorveraView, the default position on
     * this view. Y is taken relative to the content view top, so bars above the content are
     * excluded. For example, screen y 300 with contentViewTop 72 gives 228. This relies on
     * calculateMaxSize having set contentViewTop.
     */
    private void calculatePosition(boolean isCurrent) {
        int[] location = new int[2];
        // The current position is read from the controller's lorveraView, which must be laid out
        // for the reading to mean anything.
        View view = isCurrent ? lorveraController.lorveraView : this;
        String strCurrent = isCurrent ? "current" : "default";
        view.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + strCurrent + " locationOnScreen [" + locationX + "," + locationY + "]");
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + strCurrent + " contentViewTop " + contentViewTop);
        // Subtracting contentViewTop makes y relative to the content area.
        locationY -= contentViewTop;
        int x = view.getWidth();
        int y = view.getHeight();
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + strCurrent + " position [" + locationX + "," + locationY + "] ("
                + x + "x" + y + ")");
        Rect r = isCurrent ? currentPosition : defaultPosition;
        // New rectangles are created and pushed to the page only when something changed.
        if (locationX != r.left || locationY != r.top || x != r.width() || y != r.height()) {
            if (isCurrent) {
                currentPosition = new Rect(locationX, locationY, locationX + x, locationY + y);
            }
            else {
                defaultPosition = new Rect(locationX, locationY, locationX + x, locationY + y);
            }
            // Before MRAID is enabled, positions are only stored locally.
            if (mraidEnabled) {
                if (isCurrent) {
                    setCurrentPosition();
                }
                else {
                    setDefaultPosition();
                }
            }
        }
    }

    /**
     * Sends JavaScript to the page through the banner web view client; a missing or wrong-typed
     * client, or any other failure, is logged and the script is dropped.
     */
    private void injectScript(String js) {
        try {
            LorveraBannerWebViewClient client = (LorveraBannerWebViewClient)webViewClient;
            client.injectJavaScript(js);
        } catch (Exception e) {
            // A dropped script is not retried; the next change or layout pass sends fresh values.
            LorveraLogController.error("[LorveraBannerView] injectJavaScript Error : "+js);
            e.printStackTrace();
        }
    }

    /**
     * Tells the page the MRAID bridge is ready; callers send it only after the state has moved to
     * default.
     */
    private void fireReadyEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireReadyEvent");
        injectScript("mraid.fireReadyEvent();");
    }

    /**
     * Sends the state name matching the state field; STATE_RESIZED (3) sends 'resized'.
     */
    private void fireStateChangeEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireStateChangeEvent");
        // The array order must match the STATE_* values.
        String[] states = { "loading", "default", "expanded", "resized", "hidden" };
        injectScript("mraid.fireStateChangeEvent('" + states[state] + "');");
    }

    /**
     * Converts pixels to dp with integer math; 1080 px at 480 dpi gives 360, and fractions are
     * truncated.
     */
    private int toDp(int val) {
        return val * 160 / displayMetrics.densityDpi;
    }

    /**
     * Declares feature support to the page from LorveraConstant values, one setSupports call per
     * feature.
     */
    private void setSupportedServices() {
        LorveraLogController.debug("[LorveraBannerView] setSupportedServices");
        injectScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_CALENDAR + ");");
        injectScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_INLINEVIDEO + ");");
        injectScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_SMS + ");");
        injectScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_STOREPICTURE + ");");
        injectScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_TEL + ");");
    }

    /**
     * Sends the current viewable flag as a JavaScript boolean literal.
     */
    private void fireViewableChangeEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireViewableChangeEvent");
        injectScript("mraid.fireViewableChangeEvent(" + viewable + ");");
    }

    /**
     * Sends the screen size to the page in dp.
     */
    private void setScreenSize() {
        int x = screenSize.width;
        int y = screenSize.height;
        LorveraLogController.debug("[LorveraBannerView] setScreenSize " + x + "x" + y);
        // toDp uses densityDpi, so a 1080×2400 px screen at 480 dpi is reported as 360×800.
        injectScript("mraid.setScreenSize(" + toDp(x) + "," + toDp(y) + ");");
    }

    /**
     * Sends the max expand size to the page in dp.
     */
    private void setMaxSize() {
        int x = maxSize.width;
        int y = maxSize.height;
        LorveraLogController.debug("[LorveraBannerView] setMaxSize " + x + "x" + y);
        injectScript("mraid.setMaxSize(" + toDp(x) + "," + toDp(y) + ");");
    }

    /**
     * Sends the current position and size to the page in dp.
     */
    private void setCurrentPosition() {
        int x = currentPosition.left;
        int y = currentPosition.top;
        int width = currentPosition.width();
        int height = currentPosition.height();
        LorveraLogController.debug("[LorveraBannerView] setCurrentPosition [" + x + "," + y + "] (" + width + "x" + height + ")");
        injectScript("mraid.setCurrentPosition(" + toDp(x) + "," + toDp(y) + "," + toDp(width) + "," + toDp(height) + ");");
    }

    /**
     * Sends the default position and size to the page in dp.
     */
    private void setDefaultPosition() {
        int x = defaultPosition.left;
        int y = defaultPosition.top;
        int width = defaultPosition.width();
        int height = defaultPosition.height();
        LorveraLogController.debug("[LorveraBannerView] setDefaultPosition [" + x + "," + y + "] (" + width + "x" + height + ")");
        injectScript("mraid.setDefaultPosition(" + toDp(x) + "," + toDp(y) + "," + toDp(width) + "," + toDp(height) + ");");
    }

    /**
     * Derives the resized rectangle from the default position plus the resize offsets, converting
     * the dp properties to pixels, and tells the page only when it changed. For example, a default
     * top of 228 px plus a 10 dp offset at density 3.0 gives a top of 258 px.
     */
    private void setResizedViewPosition(){
        LorveraLogController.debug("[LorveraBannerView] setResizedViewPosition");
        int resizedWidth = resizeProperties.width;
        int resizedHeight = resizeProperties.height;
        int resizedOffsetX = resizeProperties.offsetX;
        int resizedOffsetY = resizeProperties.offsetY;

        // Each float is truncated by the int casts below.
        float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizedWidth, displayMetrics);
        float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizedHeight, displayMetrics);
        float pxOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizedOffsetX, displayMetrics);
        float pxOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizedOffsetY, displayMetrics);

        // Offsets are relative to the inline default position, not to the screen.
        int newLeft = defaultPosition.left + (int)pxOffsetX;
        int newTop = defaultPosition.top + (int)pxOffsetY;

        // currentPosition is updated in place and pushed only when something differs.
        if (newLeft != currentPosition.left || newTop != currentPosition.top
                || (int)pxWidth != currentPosition.width() || (int)pxHeight != currentPosition.height()) {

            currentPosition.left = newLeft;
            currentPosition.top = newTop;
            currentPosition.right = newLeft + (int)pxWidth;
            currentPosition.bottom = newTop + (int)pxHeight;
            setCurrentPosition();
        }
    }

    /**
     * Pauses a web view; below API 11, where onPause is missing, it loads a blank page instead,
     * which discards the ad content.
     */
    private void pauseWebView(WebView wv) {
        if (wv != null) {
            LorveraLogController.debug("[LorveraBannerView] pauseWebView " + wv.toString());
            // onPause exists from API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.onPause();
            } else {
                wv.loadUrl("about:blank");
            }
        }
    }
    /**
     * Returns one of the STATE_* values.
     */
    public int getState() {
        return state;
    }

    /**
     * Called when the page signals that MRAID loading finished. It resets to loading, enables
     * MRAID and sends the placement type and supported features; if a layout pass already
     * happened, it pushes sizes and positions and runs the startup event sequence, otherwise the
     * first onLayoutChange does.
     */
    public void handleMRAIDBanner() {
        LorveraLogController.debug("[LorveraBannerView] handleMRAIDBanner");
        // Restarting in loading makes a repeated finish signal run the startup sequence again.
        state = STATE_LOADING;
        mraidEnabled = true;
        // The placement type follows the interstitial flag.
        String placementType = interstitial ? "interstitial" : "inline";
        injectScript("mraid.setPlacementType('" + placementType + "');");
        setSupportedServices();
        // Without a finished layout, sizes would still be zero, so sending them is left to the
        // layout pass.
        if (layoutDone) {
            setScreenSize();
            setMaxSize();
            setCurrentPosition();
            setDefaultPosition();
            // Interstitials send no state events here; their state changes come from the expand
            // path.
            if (interstitial) {
                return;
            } else {
                state = STATE_DEFAULT;
            }
            fireStateChangeEvent();
            fireReadyEvent();
            if (viewable) fireViewableChangeEvent();
        }
    }

    /**
     * Parses an MRAID command URL and dispatches on its command name: close or resize, an action
     * with one parameter, or a property setter. Unknown commands are ignored, and any exception,
     * including unsupported commands and parse errors, is printed and logged.
     */
    public void handleMRAIDBannerEvent(String event) {

        LorveraLogController.debug("[LorveraBannerView] handleMRAIDBannerEvent event : " + event);

        // The helper turns the URL into a map whose command key holds the command name and whose
        // other keys hold its parameters.
        Map<String, String> map = new LorveraMRAIDHelper().parseCommandUrl(event);
        final String command = map.get("command");

        // Command groups; the actions and setters are dispatched by array position below.
        String[] closeOrResizeCommand = new String[] {"close", "resize"};
        String[] actionCommand = new String[] {"createCalendarEvent", "expand", "open", "playVideo", "storePicture", "useCustomClose"};
        String[] propertyCommand = new String[] {"setOrientationProperties", "setResizeProperties", "setExpandAnimationProperties"};

        try {
            if (Arrays.asList(closeOrResizeCommand).contains(command)) {
                if (command.equals(closeOrResizeCommand[0])){
                   handleMraidClose();
                }else if (command.equals(closeOrResizeCommand[1])){
                    handleMraidResize();
                }


            } else if (Arrays.asList(actionCommand).contains(command)) {

                // The calendar command takes eventJSON, useCustomClose takes its own key, and the
                // other actions take url.
                String commandParameter = command.equals("createCalendarEvent") ? map.get("eventJSON") :
                        command.equals("useCustomClose") ? map.get("useCustomClose") : map.get("url");

                if (command.equals(actionCommand[0])){
                    handleCreateCalendarEvent(commandParameter);
                } else if (command.equals(actionCommand[1])){
                    handleExpand(commandParameter);
                } else if (command.equals(actionCommand[2])){
                    handleOpen(commandParameter);
                } else if (command.equals(actionCommand[3])){
                    // playVideo and storePicture throw on purpose so they land in the catch below
                    // and are only logged.
                    throw new Exception("playVideo is not support in this version");
                } else if (command.equals(actionCommand[4])){
                    throw new Exception("storePicture is not support in this version");
                } else if (command.equals(actionCommand[5])){
                    setUseCustomClose(commandParameter);
                }


            } else if (Arrays.asList(propertyCommand).contains(command)) {

                // Property commands only store values, except that orientation is applied at once
                // when expanded or interstitial.
                if (command.equals(propertyCommand[0])) {
                    setOrientationProperties(map);
                } else if(command.equals(propertyCommand[1])){
                    setResizeProperties(map);
                } else if(command.equals(propertyCommand[2])){
                    setExpandAnimationProperties(map);
                }

            }
        } catch (Exception e) {
            // Parse failures in the property setters also end up here, leaving earlier values in
            // place.
            e.printStackTrace();
            LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent Exception event : " + event);
        }

    }

    /**
     * Handles the SDK's own page events by exact URL match: MRAID finish starts MRAID, and two
     * video events toggle the host's sound settings.
     */
    public void handleLorveraBannerEvent(String event) {

        LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent event : " + event);

        // MRAID finishing is what triggers handleMRAIDBanner.
        if (event.equals("lorvera://onMraidFinish")) {
            handleMRAIDBanner();
        } else if (event.equals("lorvera://hmCeltraVideoUnmuted") && !mraidUnmuted) {
            // Each sound event is acted on only when it changes mraidUnmuted, so repeated
            // identical events do not call the manager listener twice.
            LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent() isMRaidUnmuted: true");
            mraidUnmuted = true;
            lorveraController.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(true);
        } else if (event.equals("lorvera://hmCeltraVideoMuted") && mraidUnmuted) {
            LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent() isMRaidUnmuted: false");
            mraidUnmuted = false;
            lorveraController.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(false);

        }
    }

    /**
     * Drops the reference to the MRAID close button without removing it from its parent.
     */
    private void removeResizeView() {
        LorveraLogController.debug("[LorveraBannerView] removeResizeView");
        if(mraidCloseButton != null) {
            mraidCloseButton = null;
        }
    }

    /**
     * Moves the web view into a new full-window overlay on the decor root, applies orientation and
     * expand properties, adds the MRAID close button, then resizes the web view to the max size.
     * The expanded state event is fired later by onLayoutWebView.
     */
    private void expandWebView(WebView w) {

        LorveraLogController.debug("[LorveraBannerView] expandHelper");

        // Interstitials keep their state here and are moved to default at the end.
        if(!interstitial)
            state = STATE_EXPANDED;

        // The overlay goes on the decor root, above the activity content and any action bar.
        View decorView = rootActivity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup)decorView.getRootView();
        // The caller must already have detached the web view from its previous parent, or addView
        // throws.
        expandedView = new RelativeLayout(rootActivity);
        expandedView.addView(w);

        // Orientation and status-bar handling happen before the overlay is attached, so its first
        // layout uses the new window state.
        applyOrientationProperties();
        applyExpandProperties();
        // The button must exist before setCloseRegionPosition sets its params.
        addCloseButtonToView(expandedView);
        setCloseRegionPosition(expandedView);

        // The overlay fills the whole window.
        rootView.addView(
                expandedView,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Local broadcast announcing the overlay to receivers registered with
        // LocalBroadcastManager.
        sendShowOverlayBroadcast();

        // onLayoutWebView fires the state change after the overlay has been laid out.
        stateChangePending = true;

        // With the state now expanded, resizeWebView uses the max size.
        resizeWebView(webView);

        // Interstitials fire their state change at once instead of waiting for layout.
        if(interstitial) {
            layoutDone = true;
            state = STATE_DEFAULT;
            fireStateChangeEvent();
        }

        // The host is told a full-screen layout is starting.
        if(lorveraControllerListener != null)
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, true);

    }

    /**
     * Applies the resize properties on the UI thread: the web view takes the resized width and
     * height, while the banner keeps bannerWidth and takes the resized height. For example,
     * 320×250 dp at density 3.0 gives a 960×750 px web view in a 750 px tall banner.
     */
    private void setResizedViewSize(){
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resize properties are treated as dp and converted with the current metrics.
                float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizeProperties.width, displayMetrics);
                float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resizeProperties.height, displayMetrics);

                LorveraLogController.debug("[LorveraBannerView] setResizedViewSize: "
                        + resizeProperties.width + "-" + resizeProperties.height);
                LorveraLogController.debug("[LorveraBannerView] setResizedViewSize: "
                        + (int)pxWidth + "-" + (int)pxHeight);

                webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams)LorveraBannerView.this.getLayoutParams();
                // The web view gets the exact resized size.
                webLayoutParams.width = (int)pxWidth;
                webLayoutParams.height = (int)pxHeight;
                // The banner keeps its full width and takes only the resized height.
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = (int)pxHeight;

                resizeBannerWithMRAID(bannerWidth, (int)pxHeight);

                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Sizes the web view for the current state on the UI thread: the max size when expanded, and
     * the centered calculated size when default. Only errors in posting the runnable are caught
     * here.
     */
    private void resizeWebView(final WebView w){
        LorveraLogController.debug("[LorveraBannerView] resizeWebview");
        LorveraLogController.debug("[LorveraBannerView] resizeWebview: maxSize " + maxSize.width + "x" + maxSize.height);
        LorveraLogController.debug("[LorveraBannerView] resizeWebview: webview " + calculatedWidth + "x" + calculatedHeight);
        LorveraLogController.debug("[LorveraBannerView] resizeWebview: mDisplay " + screenWidth + "x" + screenHeight);

        try {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (w != null) {
                        RelativeLayout.LayoutParams layoutParams = null;
                        // The expanded web view fills the max size computed by calculateMaxSize.
                        if (state == STATE_EXPANDED) {
                            // expand
                            LorveraLogController.debug("[LorveraBannerView] resizeWebview: STATE_EXPANDED");
                            layoutParams = new RelativeLayout.LayoutParams(maxSize.width, maxSize.height);
                        } else if (state == STATE_DEFAULT) {
                            // Default returns the web view to its measured banner size, centered
                            // as in getContentSize.
                            LorveraLogController.debug("[LorveraBannerView] resizeWebview: STATE_DEFAULT");
                            layoutParams = new RelativeLayout.LayoutParams(calculatedWidth, calculatedHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        }

                        LorveraLogController.debug("[LorveraBannerView] resizeWebview width :" + layoutParams.width
                                + " height : " + layoutParams.height);
                        w.setLayoutParams(layoutParams);
                    } else {
                        // Without a web view argument, the field's web view is made to fill its
                        // parent.
                        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }catch(Exception e){
            LorveraLogController.error("[LorveraBannerView] resizeWebview Exception : " + e.toString());
        }
    }

    /**
     * Records the window's full-screen flags, the action bar state or the title bar visibility,
     * then hides the bar, adds FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN.
     * restoreWindowFlags undoes each change from the recorded values.
     */
    private void forceFullScreen() {
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen");
        Activity activity = rootActivity;
        Window window = activity.getWindow();
        // Reset before the bars are inspected; replaced only when a title bar is found.
        titleBarVisibility = -9;
        // Both flags are read before they are changed, so the restore can put them back.
        wasFullScreen      = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)    != 0;
        wasForceNotFullScreen   = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0;
        boolean actionBarSuccess = false;
        // The action bar API exists from API 11; when there is none, the title bar is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBarShowing = actionBar.isShowing();
                actionBar.hide();
                actionBarSuccess = true;
            }
        }
        // Only when no action bar was hidden is the title bar looked for.
        if (!actionBarSuccess) {
            // The title bar is the parent of the android.R.id.title view; a NullPointerException
            // is caught when that view does not exist.
            titleBar = null;
            try {
                // Android defines id.title as the title bar in themes.xml
                titleBar = (View) activity.findViewById(android.R.id.title).getParent();
            }
            catch (NullPointerException e) {}  // some devices do not show a title bar
            if (titleBar != null) {
                titleBarVisibility = titleBar.getVisibility();
                titleBar.setVisibility(View.GONE);
            }
        }
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isFullScreen = " + wasFullScreen);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isForceNotFullScreen = " + wasForceNotFullScreen);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isActionBarShowing = " + actionBarShowing);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : origTitleBarVisibility = " + LorveraMRAIDHelper.getVisibilityString(titleBarVisibility));
        // The flags change after the bar state has been saved.
        rootActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // When the window was already full screen, no forced phase is needed, so layout passes
        // continue normally.
        forcingFullScreen = !wasFullScreen;
    }

    /**
     * Replaces the MRAID close button in the given view: a previous button is hidden, removed from
     * that view and unhooked, then a new one that closes via handleMraidClose is added, hidden or
     * styled according to useCustomClose.
     */
    private void addCloseButtonToView(View view){
        // The old button is removed from the given view only; if it lives in a different parent,
        // that removal has no effect.
        if(mraidCloseButton != null){
            mraidCloseButton.setVisibility(View.INVISIBLE);
            ViewGroup vg = (ViewGroup)view; // expandedView or this
            vg.removeView(mraidCloseButton);
            mraidCloseButton.setOnClickListener(null);
            mraidCloseButton = null;
        }
        // The new button has a transparent background; setCloseButtonStyle supplies its image.
        mraidCloseButton = new LorveraImageButton(rootActivity, 16, 16, LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
        mraidCloseButton.setBackgroundColor(Color.TRANSPARENT);
        // Clicks go through handleMraidClose, which applies the same state rules as the page's
        // close command.
        mraidCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleMraidClose();
            }
        });

        // A custom close from the page hides the built-in button, while the area it occupies stays
        // in the layout.
        if(!useCustomClose){
            setCloseButtonStyle();
        }else{
            hideCloseButton();
        }

        // The button is added last, so it sits above the web view.
        ViewGroup vg = (ViewGroup)view; // expandedView or this
        vg.addView(mraidCloseButton);
    }

    /**
     * Parses the flag with Boolean.parseBoolean, where only "true" ignoring case gives true and
     * null gives false, and shows or hides the MRAID close button only when the value changes.
     */
    private void setUseCustomClose(String value) {
        LorveraLogController.debug("[LorveraBannerView] useCustomClose " + value);
        // Any value other than "true" turns custom close off.
        boolean newValue = Boolean.parseBoolean(value);
        // Repeating the same value changes nothing.
        if (useCustomClose != newValue) {
            useCustomClose = newValue;
            if (useCustomClose) { // hide the mraidCloseButton button, if set
                hideCloseButton();
            } else { // show the mraidCloseButton button, if set
                setCloseButtonStyle();
            }
        }
    }

    /**
     * Resized banners show the image at top right; other states center it. The button is then made
     * visible and moved to the top of its parent's children.
     */
    private void setCloseButtonStyle() {
        if(mraidCloseButton != null){
            if(state == STATE_RESIZED){
                Drawable d = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                mraidCloseButton.updateImage(d);
                mraidCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            } else {
                Drawable d = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                mraidCloseButton.updateImage(d);
                mraidCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_CENTER);
            }
            mraidCloseButton.setVisibility(View.VISIBLE);
            bringToFront(mraidCloseButton);
        }
    }

    /**
     * Reinserts the view as the last child of its parent, so it draws on top. It does nothing if
     * the view has no parent.
     */
    private void bringToFront(View view) {
        ViewGroup vg = (ViewGroup)view.getParent();
        if (vg != null) {
            vg.removeView(view);
            vg.addView(view);
        }
    }

    /**
     * GONE removes the button from layout but keeps the instance, so setCloseButtonStyle can show
     * it again.
     */
    private void hideCloseButton(){
        if(mraidCloseButton != null){
            LorveraLogController.debug("[LorveraBannerView] removeDefaultCloseButton");
            mraidCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the MRAID close button's params: 30 dp square when expanded or resized, 0×0 otherwise.
     * In the overlay it is pinned top right; inside this view it follows customClosePosition, so 5
     * gives center horizontal plus align bottom.
     */
    private void setCloseRegionPosition(View view){
        float customClosePixels = 0;
        int customClosePxValue = 0;
        // Only expanded and resized states give the button a size; other states leave a 0×0
        // region.
        if(state == STATE_RESIZED){
            customClosePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, closeButtonSize, displayMetrics);
            customClosePxValue = (int)customClosePixels;
        } else if(state == STATE_EXPANDED){
            customClosePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, closeButtonSize, displayMetrics);
            customClosePxValue = (int)customClosePixels;
        }

        // The size is in pixels; 30 dp at density 3.0 gives 90 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(customClosePxValue, customClosePxValue);
        // The overlay always gets the top-right corner, whatever customClosePosition says.
        if(view == expandedView) { // Expand case
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else if (view.getParent() == this){ // Resize case
            // Horizontal alignment
            switch (resizeProperties.customClosePosition) {
                // Horizontal rules: 0 and 4 on the left, 1, 3 and 5 centered, 2 and 6 on the
                // right.
                case 0: // top-left
                case 4: // bottom-left
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;

                case 1: // top-center
                case 3: // center
                case 5: // bottom-center
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;

                case 2: // top-right
                case 6: // bottom-right
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                // Unknown positions get no horizontal rule, so RelativeLayout places the button at
                // the left.
                default:
                    break;
            }

            // Vertical alignment
            switch (resizeProperties.customClosePosition) {
                // Vertical rules: 0 to 2 at the top, 3 centered, 4 to 6 at the bottom.
                case 0:
                case 1:
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;

                case 3:
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;

                case 4:
                case 5:
                case 6:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;

                default:
                    break;
            }
        }
        // Assumes mraidCloseButton exists, which addCloseButtonToView guarantees when it runs
        // first.
        mraidCloseButton.setLayoutParams(layoutParams);
    }


    /**
     * Requests portrait or landscape when forced; with no forced orientation it unlocks rotation
     * when changes are allowed and otherwise locks the current orientation. For example, allow
     * false with no forced orientation on a device in landscape locks landscape.
     */
    private void applyOrientationProperties() {
        LorveraLogController.debug("[LorveraBannerView] applyOrientationProperties " + orientationProperties.allowOrientationChange + " " + orientationProperties.forceOrientationString());
        Activity activity = rootActivity;
        // The live configuration is mapped to a fixed orientation for the lock case.
        int currentOrientaion = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        LorveraLogController.debug("[LorveraBannerView] currentOrientation " + (currentOrientaion == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        int o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // A forced orientation overrides allowOrientationChange.
        if (orientationProperties.forceOrientation == MRAIDOrientationProperties.FORCE_ORIENTATION_PORTRAIT) {
            o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else if (orientationProperties.forceOrientation == MRAIDOrientationProperties.FORCE_ORIENTATION_LANDSCAPE) {
            o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else {
            // Unspecified lets the system rotate freely.
            if (orientationProperties.allowOrientationChange) {
                o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            else {
                o = currentOrientaion;
            }
        }
        // The request applies to the whole host activity until restoreOriginalOrientation sets it
        // back.
        activity.setRequestedOrientation(o);
    }

    /**
     * Sets the requested orientation back to the value captured in initMraid, only when it
     * differs.
     */
    private void restoreOriginalOrientation() {
        LorveraLogController.debug("[LorveraBannerView] restoreOriginalOrientation");
        Activity activity = rootActivity;
        int current = activity.getRequestedOrientation();
        // Skipping an unchanged value avoids a needless request.
        if (current != originalOrientation) {
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Names the three orientations these methods request; other values, such as sensor modes, give
     * UNKNOWN.
     */
    private static String orientationName(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "UNSPECIFIED";
            default:
                return "UNKNOWN";
        }
    }


    /**
     * Animates the expand overlay in and handles the status bar. Direction 1 slides up from
     * screenHeight and direction 2 slides in from screenWidth, each with a 500 ms fade after a 200
     * ms delay; other values add no animation. Then it either forces full screen or pads the
     * overlay below the status bar.
     */
    private void applyExpandProperties(){
        LorveraLogController.debug("[LorveraBannerView] applyExpandProperties " + expandProperties.isNeedToHideStatusBar + " " + expandProperties.fadeInDirection);
        // The false flag lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);

        // The fade is only added inside the two direction cases; other directions show the overlay
        // without it.
        AlphaAnimation fadeInAnimaion = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimaion.setStartOffset(200);
        fadeInAnimaion.setDuration(500);

        switch (expandProperties.fadeInDirection){
            // The vertical slide starts screenHeight pixels below its final position.
            case 1:
                // Slide in from the bottom
                TranslateAnimation verticalAnimaion = new TranslateAnimation(0.0f, 0.0f, (float) screenHeight, 0.0f);
                // Both parts start after the same 200 ms delay and last 500 ms, so they run in
                // step.
                verticalAnimaion.setStartOffset(200);
                verticalAnimaion.setDuration(500);
                animationSet.addAnimation(verticalAnimaion);
                animationSet.addAnimation(fadeInAnimaion);
                expandedView.setAnimation(animationSet);
                animationSet.start();
                break;

            // The horizontal slide starts screenWidth pixels to the right.
            case 2:
                // Right to left
                TranslateAnimation horizontalAnimaion = new TranslateAnimation((float) screenWidth, 0.0f, 0.0f, 0.0f);
                // Same timing as the vertical case.
                horizontalAnimaion.setStartOffset(200);
                horizontalAnimaion.setDuration(500);
                animationSet.addAnimation(horizontalAnimaion);
                animationSet.addAnimation(fadeInAnimaion);
                expandedView.setAnimation(animationSet);
                animationSet.start();
                break;
        }

        // Hiding the status bar also changes the max height that calculateMaxSize reports.
        if(expandProperties.isNeedToHideStatusBar){
            forceFullScreen();
        }else{
            // Stays 0 if reading the visible frame fails, giving no padding.
            int statusBarHeight = 0;
            try {
                Activity activity = rootActivity;
                Rect rectangle = new Rect();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                statusBarHeight = rectangle.top;
            }catch(Exception e){
                e.printStackTrace();
            }

            // Top padding equal to the status bar height keeps the expanded content below the
            // status bar.
            expandedView.setPadding(0, statusBarHeight, 0, 0);
        }

    }


    /**
     * Runs the close on the main looper with MRAID state rules: loading, hidden and inline default
     * ignore it, expanded and interstitial default close the overlay, and resized shrinks back in
     * place.
     */
    private void handleMraidClose() {
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event close() ");
        // The state is read when the post runs, so a close queued just before an expand sees the
        // expanded state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An inline banner in default state has nothing to close.
                if (state == STATE_LOADING || (state == STATE_DEFAULT && !interstitial) || state == STATE_HIDDEN) {
                    return;
                } else if (state == STATE_DEFAULT || state == STATE_EXPANDED) {
                    // Interstitials close from default through the same overlay path as expanded
                    // banners.
                    closeFromExpanded();
                    return;
                } else if (state == STATE_RESIZED) {
                    closeFromResized();
                    return;
                }
            }
        });
    }

    /**
     * Switches to resized, places the MRAID close button in the banner layout, applies the resize
     * properties, then fires the state event and the resize notice on the main looper. The resize
     * properties should already be set by setResizeProperties.
     */
    private void handleMraidResize() {
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event resize() ");
        // The state changes first, because setCloseRegionPosition and setCloseButtonStyle read it.
        state = STATE_RESIZED;
        // The button goes into the banner layout, so setCloseRegionPosition takes the resize
        // branch when that layout's parent is this view.
        addCloseButtonToView(bannerLayout);
        setCloseRegionPosition(bannerLayout);
        // The size change is posted to the UI thread; the state event below is posted to the same
        // main looper after it.
        setResizedViewSize();
        // The page hears 'resized' and the host gets onResizeBanner after the new size is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyResizeBanner();
            }
        });
    }

    /**
     * Expands in place without loading a URL: an interstitial only from loading, an inline banner
     * only from default or resized. The web view is detached from its current parent and moved
     * into a new overlay.
     */
    private void handleExpand(String url){
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event expand() ");

        // Expand requests in the wrong state are ignored.
        if (interstitial && (state != STATE_LOADING)) {
            return;
        }
        if (!interstitial) {
            if (state != STATE_DEFAULT && state != STATE_RESIZED) {
                return;
            }
        }
        // currently not supporting loading a new url
        if (!TextUtils.isEmpty(url)) {
            // A non-empty URL aborts the expand; only expanding the current content is handled.
            return;
        }

        // Fresh max and screen sizes are needed before resizeWebView sizes the expanded web view.
        calculateMaxSize();
        calculateScreenSize();

        // The web view must leave its current parent before expandWebView adds it to the overlay.
        if (interstitial || state == STATE_DEFAULT) {
            // With no parent, removeView on this view is a harmless no-op.
            if( webView.getParent() != null){
                ((ViewGroup)webView.getParent()).removeView(webView);
            }else{
                removeView(webView);
            }

        }else if (state == STATE_RESIZED) {
            // From resized, the web view is detached and the MRAID close button reference is
            // dropped; expandWebView creates a new button.
            if (webView.getParent() != null) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            // Only the reference is cleared; the old button is not removed from the banner layout
            // here.
            removeResizeView();
        }
        // State changes to expanded inside expandWebView.
        expandWebView(webView);
    }

    /**
     * Reports the click to the listener, opens the URL through the web view client, then asks for
     * a close, which an inline banner in default state ignores.
     */
    private void handleOpen(String url) {

        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event open() ");

        // The click is reported before the URL opens.
        if (lorveraControllerListener != null) {
            lorveraControllerListener.didClick(lorveraController, url);
        }

        // Requires the banner web view client; a different client type throws ClassCastException,
        // which handleMRAIDBannerEvent catches.
        final LorveraBannerWebViewClient client = (LorveraBannerWebViewClient)webViewClient;
        client.openUrl(url);
        // An open from an expanded or resized ad also closes it.
        handleMraidClose();
    }


    /**
     * The JSON string goes unchanged to LorveraMRAIDHelper, which creates the calendar event.
     */
    private void handleCreateCalendarEvent(String eventJson) {
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event createCalendarEvent() ");
        // createCalendarEvent json
        LorveraMRAIDHelper.createCalendarEvent(rootActivity, eventJson);
    }

    /**
     * Closes the overlay: interstitials become hidden, expanded or resized banners become default;
     * orientation and window flags are restored and the state event fires on the main looper, and
     * 300 ms later the overlay is removed and the web view returns to index 0 of the banner
     * layout.
     */
    private void closeFromExpanded() {
        LorveraLogController.debug("[LorveraBannerView] closeFromExpanded() ");
        // An interstitial closing from default fires a 'hidden' event here, and the generic post
        // below fires another one.
        if (state == STATE_DEFAULT && interstitial) {
            state = STATE_HIDDEN;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireStateChangeEvent();
                }
            });
        }
        else if (state == STATE_EXPANDED || state == STATE_RESIZED) {
            // Inline banners return to default, so resizeWebView below uses the calculated size.
            state = STATE_DEFAULT;
        }
        // The next layout pass copies the default position into the current one.
        pendingPositionUpdate = true;

        // Orientation and window flags are restored on the main looper before the state event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreOriginalOrientation();
                restoreWindowFlags();
            }
        });

        // Posted after the restore, so the page sees the new state once the window is back to
        // normal.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });

        // In default state this sets the calculated size, centered.
        resizeWebView(webView);
        // The overlay is removed after 300 ms, not immediately.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The web view is detached together with the overlay's other children before the
                // overlay leaves its parent.
                if(expandedView != null){
                    expandedView.removeAllViews();
                    ((ViewGroup)expandedView.getParent()).removeView(expandedView);
                }

                expandedView = null;
                mraidCloseButton = null;

                // Index 0 puts the web view beneath the close button and countdown label in the
                // banner layout.
                if(webView != null)
                    bannerLayout.addView(webView, 0);
                LorveraLogController.debug("[LorveraBannerView] closeFromExpanded() layout resized");
            }
        }, 300);
        // The dismiss broadcast and the listener notice go out immediately, before the delayed
        // overlay removal.
        sendDismissOverlayBroadcast();
        if(lorveraControllerListener != null)
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, false);
    }

    /**
     * Returns a resized banner to default: the web view goes back to its calculated size,
     * centered, the banner to bannerWidth by bannerHeight, the MRAID close button is hidden, the
     * page's mraid.close runs, and the state event and resize notice follow.
     */
    private void closeFromResized() {
        LorveraLogController.debug("[LorveraBannerView] closeFromResized() ");
        // State and pending-position flags are set before any UI work runs.
        state = STATE_DEFAULT;
        pendingPositionUpdate = true;

        // The layout restore is posted to the UI thread, while the script and the events go
        // through other queues.
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams) LorveraBannerView.this.getLayoutParams();
                // The calculated size set during the first sizing is what the web view returns to.
                webLayoutParams.width = calculatedWidth;
                webLayoutParams.height = calculatedHeight;
                webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                bannerLayoutParams.width = bannerWidth;
                bannerLayoutParams.height = bannerHeight;

                // bannerHeight has not changed during the resize, so the banner returns to its
                // pre-resize height.
                resizeBannerWithMRAID(bannerWidth, bannerHeight);

                if (webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    LorveraBannerView.this.setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                }

                // INVISIBLE keeps the button in layout; a later resize replaces it through
                // addCloseButtonToView.
                if(mraidCloseButton != null)
                    mraidCloseButton.setVisibility(View.INVISIBLE);
            }
        });
        // Fire JS callback
        injectScript("mraid.close()");

        // The state event and the resize notice reach the page and the host after the layout
        // restore is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyResizeBanner();
            }
        });
    }

    /**
     * Undoes forceFullScreen from the values it recorded: FLAG_FULLSCREEN is cleared only if it
     * was off before, FLAG_FORCE_NOT_FULLSCREEN is re-added only if it was on, and the action bar
     * or title bar is shown again.
     */
    private void restoreWindowFlags() {
        Activity activity = rootActivity;
        Window window = activity.getWindow();
        // A window that was full screen before the expand keeps the flag.
        if (!wasFullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (wasForceNotFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // The action bar is shown again only if it was showing when the full screen was forced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && actionBarShowing) {
            ActionBar actionBar = activity.getActionBar();
            actionBar.show();
        }
        else if (titleBar != null) {
            titleBar.setVisibility(titleBarVisibility);
        }
    }

    /**
     * Stores allowOrientationChange and forceOrientation from the page and applies them at once
     * only when interstitial or expanded; otherwise the next expand applies them.
     */
    private void setOrientationProperties(Map<String, String> map) {
        boolean allow           = Boolean.parseBoolean(map.get("allowOrientationChange"));
        String orientation      = map.get("forceOrientation");
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event setOrientationProperties() "
                + allow + " " + orientation);

        // The orientation string is parsed twice, once for the comparison and once for the
        // assignment.
        if (orientationProperties.allowOrientationChange != allow
                || orientationProperties.forceOrientation != MRAIDOrientationProperties.forceOrientationFromString(orientation)) {
            orientationProperties.allowOrientationChange = allow;
            orientationProperties.forceOrientation = MRAIDOrientationProperties.forceOrientationFromString(orientation);
            // Inline banners keep the stored values until expandWebView calls
            // applyOrientationProperties.
            if (interstitial || state == STATE_EXPANDED) {
                applyOrientationProperties();
            }
        }
    }

    /**
     * Parses width, height and offsets as integers and scales each through LorveraMRAIDHelper. A
     * missing or non-numeric value throws before any field is assigned, leaving the previous
     * properties intact.
     */
    private void setResizeProperties(Map<String, String> map) {
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event setResizeProperties() : " + map);

        // Integer.parseInt throws NumberFormatException for null or non-numeric values, which
        // handleMRAIDBannerEvent catches.
        int width               = Integer.parseInt(map.get("width"));
        int height              = Integer.parseInt(map.get("height"));
        int offsetX             = Integer.parseInt(map.get("offsetX"));
        int offsetY             = Integer.parseInt(map.get("offsetY"));
        String closePosition    = map.get("customClosePosition");
        boolean allowOffscreen  = Boolean.parseBoolean(map.get("allowOffscreen"));

        LorveraLogController.debug("[LorveraBannerView] setResizeProperties()"
                + width + " " + height + " " + offsetX + " " + offsetY + " " + closePosition + " " + allowOffscreen);

        // Each value is scaled with the full map, the metrics and screenWidth, and later treated
        // as dp when converted to pixels.
        resizeProperties.width = LorveraMRAIDHelper.getResizedValue(width, map, displayMetrics, screenWidth);
        resizeProperties.height = LorveraMRAIDHelper.getResizedValue(height, map, displayMetrics, screenWidth);
        resizeProperties.offsetX = LorveraMRAIDHelper.getResizedValue(offsetX, map, displayMetrics, screenWidth);
        resizeProperties.offsetY = LorveraMRAIDHelper.getResizedValue(offsetY, map, displayMetrics, screenWidth);
        // The close position code ends up in setCloseRegionPosition's two switches.
        resizeProperties.customClosePosition = MRAIDResizeProperties.customClosePositionFromString(closePosition);
        resizeProperties.allowOffscreen = allowOffscreen;
    }

    /**
     * Stores the fade-in direction and the status-bar flag for the next expand; the flag also
     * changes the max size reported to the page.
     */
    private void setExpandAnimationProperties(Map<String, String> map){
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event setExpandProperties() : " + map);
        String fadeInDirection = map.get("fadeInDirection");
        boolean statusBar = Boolean.parseBoolean(map.get("isNeedToHideStatusBar"));

        LorveraLogController.debug("[LorveraBannerView] setExpandProperties()" + fadeInDirection + " " + statusBar);

        // The direction string is converted to the number that applyExpandProperties switches on.
        expandProperties.fadeInDirection = MRAIDExpandAnimationProperties.getMRAIDFadeInDirectionFromString(fadeInDirection);
        expandProperties.isNeedToHideStatusBar = statusBar;
    }

    /**
     * Local broadcast sent when an expand overlay appears, heard only by receivers registered with
     * LocalBroadcastManager in this process.
     */
    private void sendShowOverlayBroadcast() {
        Intent intent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(rootActivity).sendBroadcast(intent);
    }

    /**
     * Counterpart broadcast sent when closeFromExpanded dismisses the overlay.
     */
    private void sendDismissOverlayBroadcast() {
        Intent intent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(rootActivity).sendBroadcast(intent);
    }

    /**
     * Always reports that auto reload has not started.
     */
    public boolean isStartedAutoReload() {
        return false;
    }

    private void setCloseButtonByServerSettingPosition(int position){
    }

    /**
     * Mutable width and height pair in pixels, updated in place by the size calculations.
     */
    private final class Size {
        public int width;
        public int height;
    }
}
