/*
 * Shows an ad web view that was built beforehand as a full-screen popup over a dimmed background,
 * and handles MRAID commands from the ad's JavaScript with native layout changes. onCreate reads
 * the ad model and flags from the launching intent and locks the orientation. It shrinks the ad
 * size to fit the screen, then builds the root layout, web view, close button, countdown label and
 * MRAID state in that order, because each later step adds views to layouts made by an earlier one.
 * MRAID events enter through handleMRAIDBannerEvent and handleLorveraBannerEvent and update the
 * shared state, position and property fields; changes go back to the page through
 * injectJavaScript. Closing plays a fade-and-shrink animation, then finishPopup broadcasts an
 * overlay-dismiss intent and finishes, and onDestroy tears the web view down.
 */
package com.lorvera.sdk.core.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraPopupWebChromeClient;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.utilities.Extention.LorveraImageButton;
import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraInformationGetter;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.utilities.MRAIDExpandAnimationProperties;
import com.lorvera.sdk.utilities.MRAIDOrientationProperties;
import com.lorvera.sdk.utilities.MRAIDResizeProperties;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class LorveraPopupActivity extends LorveraActivity {

    public static final int LORVERA_POPUP_ACTIVITY_REQUEST_CODE = 62511;
    public static final int LORVERA_POPUP_ACTIVITY_RESULT_CODE = 65874;
    public static final int START_POPUP_MODE_FIRST_TIME = 0;
    public static final int START_POPUP_MODE_FROM_RESUME = 1;

    /**
     * Read from the "lorvera_popup_landscape" intent extra. onCreate uses it to choose between a
     * landscape and a portrait orientation lock.
     */
    private boolean forceLandscape = false;

    /**
     * Set in onCreate only when the current orientation differs from the wanted one and a change
     * had to be requested. onPause finishes the popup only while this is false.
     */
    private boolean orientationForced = false;
    private int startMode = START_POPUP_MODE_FIRST_TIME;

    private boolean wasStopped = false;
    /**
     * Ad size in pixels after onCreate has converted it and fitted it to the screen. The web
     * view's layout params are built from these values.
     */
    private int webViewWidth = 0, webViewHeight = 0;
    /**
     * Guards close() so that repeated calls while the fade-out is running do not start a second
     * animation. It is cleared when that animation ends.
     */
    private boolean closeAnimating = false;
    /**
     * Makes sure finishPopup runs only once from the close animation's end callback, even if
     * close() runs again later.
     */
    private boolean resumeHandled = false;
    private int savedWidth, savedHeight;
    /**
     * Default display height in pixels, read in onCreate. The vertical expand animation starts
     * this far below its final place, so the expanded ad slides up from off-screen.
     */
    private double screenHeight = 1;
    private double slideOffsetX;

    private LorveraModal modal;
    private LorveraInformationGetter informationGetter;

    /**
     * Height of the platform status bar in pixels, or 0 if the resource is missing. It is taken
     * off the usable screen height when the ad is fitted.
     */
    private int statusBarHeight;

    private FrameLayout rootLayout;
    private RelativeLayout webViewLayout;

    private LorveraPopupWebView webView;
    private LorveraPopupWebChromeClient webChromeClient;
    private LorveraPopupWebViewClient webViewClient;

    /**
     * Decoded once in setupCloseButton and reused. onDestroy recycles it, so it must not be used
     * after the activity is destroyed.
     */
    private Bitmap closeButtonBitmap;

    private TextView countdownText;

    private RelativeLayout.LayoutParams webViewLayoutParams;
    private FrameLayout.LayoutParams rootLayoutParams;

    /**
     * Popup close button in the top-right corner of webViewLayout. It stays invisible until the
     * close delay ends, and the back key checks whether it is visible.
     */
    public ImageButton mCloseButton;
    private DisplayMetrics displayMetrics;
    /**
     * Side length in dp of the MRAID close region while the ad is resized or expanded. In other
     * states applyCloseRegionLayout gives the region zero size.
     */
    private static final int CLOSE_BUTTON_SIZE_DP = 30;

    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left on the visible countdown. onCreate loads it from the config, and tickCountdown
     * decrements it on the timer thread.
     */
    private int closeCountdown;
    private Handler closeDelayHandler;

    /**
     * True when the creative draws its own close control. scheduleCloseButton and startCountdown
     * then do nothing, and backPressedAndNeedToClose lets the back key close an MRAID ad even when
     * the popup close button is hidden.
     */
    public boolean useCustomClose;

    /**
     * Set to true on every touch-down inside the popup web view. Being static, it is shared by all
     * instances and is only set, never cleared, in this class.
     */
    public static boolean backgroundWebViewClicked;

    private String adCode;

    /**
     * Main-looper handler created in setUpMRAID. close() can run from setupWebView before this
     * exists; the resulting exception is caught in close() and the animated close still goes
     * ahead.
     */
    private Handler mainHandler;

    /**
     * The fields from here to isFullScreen hold the window and title-bar state saved by
     * forceFullScreen, so that restoreFullScreen can put it back.
     */
    private boolean isActionBarShowing;
    private View titleBarView;

    private int origTitleBarVisibility;

    /**
     * True while forceFullScreen waits for the window to grow. During that time onLayoutChange
     * skips its normal work, and onLayoutWebView clears the flag if the frame did not reach
     * maxSize.
     */
    private boolean isForcingFullScreen;
    private boolean isForceNotFullScreen;
    private boolean isFullScreen;

    /**
     * Set by closeFromResized. The next onLayoutChange resets currentPosition to defaultPosition
     * instead of measuring it again, then clears the flag.
     */
    private boolean isClosing;
    /**
     * Set by expandLayout. The next onLayoutWebView for the current web view fires one state
     * change event and then clears it.
     */
    private boolean isExpandingFromDefault;

    /**
     * Web view rectangles in pixels. x is measured from the screen's left edge and y from the top
     * of the content view. They are converted to dp before being sent to the page.
     */
    private Rect defaultPosition;
    private Rect currentPosition;
    private MraidSize maxSize;
    private MraidSize screenSize;

    /**
     * Top of the window's content view, as measured in calculateMaxSize. calculatePosition
     * subtracts it so that positions are relative to the content area.
     */
    private int contentViewTop;

    /**
     * isViewable follows the web view's visibility. layoutComplete becomes true after the first
     * layout pass. mraidEnabled becomes true once the page reports that MRAID is ready.
     * Viewability and size events are sent only when the needed flags hold.
     */
    private boolean isViewable;
    private boolean layoutComplete;
    private boolean mraidEnabled;

    private MRAIDResizeProperties resizeProperties;
    private MRAIDExpandAnimationProperties expandAnimationProperties;
    private MRAIDOrientationProperties orientationProperties;
    /**
     * Requested orientation captured in setUpMRAID, after onCreate has set its lock.
     * restoreOriginalOrientation goes back to this value.
     */
    private int originalOrientation;

    /**
     * Posted with a delay by scheduleCloseButton and removed again by cancelCloseDelay.
     */
    public Runnable showCloseButtonTaskBlock = new Runnable() {
        @Override
        public void run() {
            showCloseButton();
        }
    };
    private boolean videoUnmuted = false;
    /**
     * Full-window container that the web view moves into when the ad expands. expandLayout
     * attaches it to the decor view's root.
     */
    private RelativeLayout expandedLayout;
    /**
     * MRAID close region. addCloseRegion replaces it on each expand or resize, and
     * removeResizeView drops the reference.
     */
    private LorveraImageButton closeRegionButton;

    /**
     * Set to true in setUpMRAID. It selects the interstitial branches of expand, close, layout and
     * orientation handling.
     */
    private boolean isInterstitial;

    // View status
    public static final int STATE_LOADING = 0;
    /**
     * These values are also indexes into the name array in fireStateChangeEvent, so their order
     * must stay loading, default, expanded, resized, hidden.
     */
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_RESIZED = 3;
    public static final int STATE_HIDDEN = 4;
    private int state;

    /**
     * Chosen in onCreate from the modal's type string. The MRAID type converts the ad size from dp
     * to pixels and lets custom close apply to the back key.
     */
    LorveraConstant.LorveraBannerCampaignType campaignType;

    /**
     * Width and height pair in pixels, used for the screen size and the maximum ad size.
     */
    private final class MraidSize {
        public int width;
        public int height;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorveraLogController.debug("[LorveraPopupActivity] onCreate()");
        // Display height in pixels. Only the vertical expand animation uses it, as its starting
        // offset.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // When LorveraUtil.enableLorveraBanner() is false, the popup finishes before any extras
        // are read or views are built.
        if (!LorveraUtil.enableLorveraBanner()) {
            LorveraLogController.debug("[LorveraPopupActivity] onCreate(): Disable show lorvera popup on Android 3.x");
            finishPopup();
            return;
        }

        // The intent must carry the serialized LorveraModal under this key, because the campaign
        // type and size are read from it straight away.
        modal = (LorveraModal) getIntent().getSerializableExtra("lorvera_popup_lorvera_bean_key");
        adCode = getIntent().getStringExtra("lorvera_popup_ad_code_key");
        forceLandscape = getIntent().getBooleanExtra("lorvera_popup_landscape", false);
        // The type string is treated as 1-based: "1" selects the first LorveraBannerCampaignType
        // constant. A non-numeric type throws NumberFormatException, and a value of 0 or one past
        // the last constant throws ArrayIndexOutOfBoundsException, both before any view exists.
        campaignType = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(modal.getType()) - 1];

        statusBarHeight = getStatusBarHeight();
        // If the device is not already in the wanted orientation, a change is requested and
        // orientationForced is set. That keeps onPause from finishing the popup during the
        // rotation.
        if (forceLandscape) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                orientationForced = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientationForced = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // When no rotation was needed, the same orientation is still requested, so the popup stays
        // locked to it.
        if (!orientationForced) {
            LorveraLogController.debug("[LorveraPopupActivity] forceLandscape = [" + (forceLandscape ? "true" : "false") + "]");
            LorveraLogController.debug("[LorveraPopupActivity] onCreate(): lorveraModal = [" + (modal == null ? "null" : modal.getId()) + "]");
            if (forceLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Special handling for MRAID campaign type
        webViewWidth = modal.getWidth();
        webViewHeight = modal.getHeight();
        // convert to relative pixels.
        // all mraid banners should using dip for calculation of width and height
        if (campaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
            webViewWidth = LorveraUtil.getRealPixel(this, webViewWidth);
            webViewHeight = LorveraUtil.getRealPixel(this, webViewHeight);
        }

        // Fit to the screen size
        int scrnW = LorveraUtil.getScreenWidth(this);
        // Usable height leaves out the status bar. For example, a 1920-pixel screen with a
        // 63-pixel status bar leaves 1857 for the ad.
        int scrnH = LorveraUtil.getScreenHeight(this) - statusBarHeight;
        LorveraLogController.debug("webViewWidth: " + webViewWidth, this);
        LorveraLogController.debug("webViewHeight: " + webViewHeight, this);
        LorveraLogController.debug("scrnW: " + scrnW, this);
        LorveraLogController.debug("scrnH: " + scrnH, this);
        // Scaling keeps the aspect ratio, width first and then height. For example, a 1200x900 ad
        // on a 1080-wide screen becomes 1080x810. An 800x1200 ad with scrnH 1017 becomes 678x1017,
        // since 800 × 1017 / 1200 = 678.
        if (webViewWidth > scrnW) {
            webViewHeight = (int) (webViewHeight * ((double) scrnW / (double) webViewWidth));
            webViewWidth = scrnW;
        }
        if (webViewHeight > scrnH) {
            webViewWidth = (int) (webViewWidth * ((double) scrnH / (double) webViewHeight));
            webViewHeight = scrnH;
        }
        LorveraLogController.debug("webViewWidth after: " + webViewWidth, this);
        LorveraLogController.debug("webViewHeight after: " + webViewHeight, this);
        // End: fit to screen size

        this.displayMetrics = new DisplayMetrics();
        // These metrics are captured once here. The close label, dp conversions and
        // calculateScreenSize all use this snapshot.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // -- MRAID --
        getInformationFromMetaData();
        // Set up the root layout and related stuff
        setupRootLayout();
        // Set up web view
        setupWebView();
        // The close button and label are added to webViewLayout, so they must come after
        // setupWebView. setupCloseLabel also checks the bitmap that setupCloseButton decodes.
        setupCloseButton();
        setupCloseLabel();
        broadcastVideoShowOverlay();
        // Resets the MRAID state to loading, clears useCustomClose and creates mainHandler and the
        // position objects. Layout and event callbacks that arrive later depend on these.
        setUpMRAID();
        // -- End MRAID --

        AnimationSet ani1 = new AnimationSet(true);
        // Opening animation: over 200 ms it fades from 40% to full opacity and grows from half
        // size to full size around the centre of the root layout.
        AlphaAnimation alphaAni1 = new AlphaAnimation(0.4f, 1.0f);
        alphaAni1.setDuration(200);
        alphaAni1.setFillAfter(true);
        ani1.addAnimation(alphaAni1);
        ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setFillAfter(true);
        ani1.addAnimation(scale);

        rootLayout.startAnimation(ani1);
        rootLayout.setVisibility(View.VISIBLE);

        // The close delay is 0 unless a config is present. A missing or non-numeric timeout leaves
        // it at 0, and negative values are raised to 0.
        closeCountdown = 0;
        if (modal.getConfig() != null) {
            // countdown close button
            try {
                closeCountdown = Integer.valueOf(modal.getConfig().getClosetimeout());
            } catch (NumberFormatException nfe) {
                LorveraLogController.error("Close Timeout", nfe, this);
            }
            if (closeCountdown < 0) closeCountdown = 0;

            // Once the opening animation ends, the close button and visible countdown start using
            // the real timeout. scheduleCloseButton cancels the longer backup delay set up below.
            ani1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // allowclose must parse to a non-zero number before any close button appears.
                    // A missing or non-numeric value counts as 0.
                    int allowclose = 0;
                    try {
                        allowclose = Integer.parseInt(modal.getConfig().getAllowclose());
                    } catch (NumberFormatException nfe) {
                        LorveraLogController.error("Allow close", nfe, LorveraPopupActivity.this);
                    }
                    if (allowclose != 0) {
                        scheduleCloseButton(closeCountdown);
                        startCountdown(closeCountdown);
                    }
                }
            });

            // allow skiping
            int allowclose = 0;
            // Backup delay of twice the timeout, in case the animation end callback never runs.
            // With a closetimeout of 5, this posts at 10 s. About 200 ms later onAnimationEnd
            // replaces it with a 5 s delay.
            try {
                allowclose = Integer.parseInt(modal.getConfig().getAllowclose());
            } catch (NumberFormatException nfe) {
                LorveraLogController.error("Allow close", nfe, LorveraPopupActivity.this);
            }
            if (allowclose != 0) {
                scheduleCloseButton(closeCountdown * 2);
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is resized until informationGetter has been set.
        if (informationGetter == null) {
            return;
        }

        int scrnW = LorveraUtil.getScreenWidth(this);
        int scrnH = LorveraUtil.getScreenHeight(this);
        // In landscape the web view takes the full screen height minus the status bar, and its
        // width is derived from its current layout params.
        if (scrnW > scrnH) {
            webViewWidth = informationGetter.getWebViewWidth();
            webViewHeight = informationGetter.getWebViewHeight();
            if (webViewLayoutParams != null) {
                webViewLayoutParams.width = (scrnH - statusBarHeight) * (webViewLayoutParams.width / webViewLayoutParams.height);
                webViewLayoutParams.height = scrnH - statusBarHeight;
                webView.setLayoutParams(webViewLayoutParams);
            }
        } else {
            // In portrait the size is recalculated from the new configuration's dp size turned
            // into pixels. For example, 360 dp at density 3 gives 1080 pixels of width.
            informationGetter.calcWebView((int) (getResources().getDisplayMetrics().density * newConfig.screenWidthDp), (int) (getResources().getDisplayMetrics().density * newConfig.screenHeightDp));
            webViewWidth = informationGetter.getWebViewWidth();
            webViewHeight = informationGetter.getWebViewHeight();
            if (webViewLayoutParams != null) {
                webViewLayoutParams.width = webViewWidth;
                webViewLayoutParams.height = webViewHeight;
                webView.setLayoutParams(webViewLayoutParams);
            }
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension. The method returns 0 when no such
        // resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * Create and set up the root layout, in which all other views are embedded
     */
    private void setupRootLayout() {
        rootLayout = new FrameLayout(this);
        // Mostly opaque black backdrop behind the ad. The layout stays invisible until onCreate
        // starts the opening animation.
        rootLayout.setBackgroundColor(0xe6000000);
        rootLayout.setVisibility(View.INVISIBLE);
        setContentView(rootLayout);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // Layouts and the web view are only created when absent, so a second call reuses them.
        if (webViewLayout == null) {
            webViewLayout = new RelativeLayout(this);
        }
        rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayoutParams.gravity = Gravity.CENTER;

        if (this.webView == null) {

            // The web view and both clients are taken from static fields of
            // LorveraPopupWebViewMaker, which must be filled before this activity starts. The touch
            // listener and the layout are attached only when all three are present.
            webView = LorveraPopupWebViewMaker.lorveraPopupWebView;
            webViewClient = LorveraPopupWebViewMaker.lorveraPopupWebViewClient;
            webChromeClient = LorveraPopupWebViewMaker.lorveraPopupWebChromeClient;

            if (webView != null) {
                webView.setPopUpActivity(this);
                webView.setBackgroundColor(Color.TRANSPARENT);
            }

            /** This is for remote debug */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                LorveraPopupWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (webView != null && webViewClient != null && webChromeClient != null) {
            // Touch-down marks the web view as clicked and gives it focus. Returning false lets
            // the web view still handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LorveraPopupActivity.backgroundWebViewClicked = true;
                        if (!v.isFocused())
                            v.requestFocus();
                    }
                    return false;
                }
            });

            // Gives the client a reference to this activity so that page callbacks can reach the
            // MRAID handlers here.
            webViewClient.setPopupActivity(this);

            // Sized to the fitted ad and centred within the full-screen webViewLayout.
            webViewLayoutParams = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
            webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            webViewLayout.addView(webView, webViewLayoutParams);
            webView.requestFocus();
        } else {
            // Without all three web view objects the popup closes at once. webViewLayout is still
            // added below so that later setup steps have a parent to use.
            close();
        }

        rootLayout.addView(webViewLayout, rootLayoutParams);
    }

    @SuppressWarnings("SameParameterValue")
    private void setupCloseButton() {
        // Decoded only on the first call and then reused.
        if (closeButtonBitmap == null) {
            closeButtonBitmap = LorveraUtil.getBitmapFromBase64String("iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=",
                    960);
        }

        mCloseButton = new ImageButton(this);
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseButton.setBackgroundResource(0);
        if (closeButtonBitmap != null)
            mCloseButton.setImageBitmap(closeButtonBitmap);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (closeButtonBitmap != null) {
            // Margins scale with the bitmap. For example, a 120-pixel-wide bitmap gives a 30-pixel
            // top margin and a 20-pixel right margin.
            layoutParam.setMargins(0, closeButtonBitmap.getWidth() / 4, closeButtonBitmap.getWidth() / 6, 0);
        }
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseButton.setBackgroundResource(0);
        mCloseButton.setVisibility(View.GONE);

        if (webViewLayout != null) {
            webViewLayout.addView(mCloseButton, layoutParam);
        }

        // The button ends up invisible but still in the layout. showCloseButton reveals it after
        // the close delay.
        mCloseButton.setVisibility(View.INVISIBLE);
    }

    private void setupCloseLabel() {
        countdownText = new TextView(this);
        countdownText.setTextColor(Color.parseColor("#f88a4c"));
        countdownText.setBackgroundColor(Color.TRANSPARENT);
        // The label is a 20 dp square. Its padding is 20 dp rounded to the nearest pixel, so at
        // density 2.625 that is 53 pixels. Both margins apply only when the close bitmap was
        // decoded.
        int bmpSz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        int padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(bmpSz, bmpSz);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (closeButtonBitmap != null)
            layoutParam.setMargins(0, padding, padding, 0);
        countdownText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        if (webViewLayout != null) {
            webViewLayout.addView(countdownText, layoutParam);
        }

        // Hidden until startCountdown shows the first value.
        countdownText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected synchronized void close() {
        try {
            LorveraLogController.debug("[LorveraPopupActivity] MRAID Popup event close() ");

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Nothing to close for MRAID while loading, hidden, or in the default state of
                    // an inline ad. An interstitial in the default state still goes through
                    // closeFromExpanded.
                    if (state == STATE_LOADING || (state == STATE_DEFAULT && !isInterstitial) || state == STATE_HIDDEN) {
                        return;
                    }

                    // An interstitial in the default state and an expanded ad both go through
                    // closeFromExpanded, which reports the default state to the page.
                    if (state == STATE_DEFAULT || state == STATE_EXPANDED) {
                        closeFromExpanded();
                    } else if (state == STATE_RESIZED) {
                        closeFromResized();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        LorveraLogController.debug("[LorveraPopupActivity] Popup event close() ");
        // A close that is already animating ignores further calls until its end callback clears
        // the flag.
        if (closeAnimating)
            return;

        closeAnimating = true;

        AnimationSet ani1 = new AnimationSet(true);
        // Mirror of the opening animation: over 200 ms it fades to transparent and shrinks to half
        // size around the centre.
        AlphaAnimation alphaAni1 = new AlphaAnimation(1.0f, 0.0f);
        alphaAni1.setDuration(200);
        alphaAni1.setFillAfter(true);
        ani1.addAnimation(alphaAni1);
        ScaleAnimation scale = new ScaleAnimation(1f, .5f, 1f, .5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setFillAfter(true);
        ani1.addAnimation(scale);

        rootLayout.startAnimation(ani1);
        ani1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishes the activity only once, even if several close animations end.
                if (!LorveraPopupActivity.this.resumeHandled) {
                    LorveraPopupActivity.this.resumeHandled = true;
                    LorveraLogController.debug("[LorveraPopupActivity] currentStartingMode == LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME");
                    finishPopup();
                }

                // Clears the animation guard and stops any pending close-button delay and
                // countdown timer, so neither fires after the popup has gone.
                closeAnimating = false;
                cancelCloseDelay();
                cancelCountdown();
            }
        });

        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void startHideElementsByCustomView() {
        if (this.mCloseButton != null) {
            this.mCloseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void endHideElementsByCustomView() {
        if (this.mCloseButton != null) {
            this.mCloseButton.setVisibility(View.VISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key acts only once webViewLayout exists, and closes only when
        // backPressedAndNeedToClose agrees. Returning false means the key is not reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewLayout != null) {
            if (backPressedAndNeedToClose()) {
                close();
            }
        }
        return false;
    }

    /**
     * Returns true only when back should close the popup. Before that, back is ignored until the
     * close button shows (or custom close applies to an MRAID ad), it first leaves a fullscreen
     * custom view, and it then steps back through the web view's history. Without a web view it
     * always returns true.
     */
    public boolean backPressedAndNeedToClose() {
        if (webView != null) {

            if (webChromeClient != null) {

                if (mCloseButton == null) {
                    return false;
                }

                if (!(mCloseButton.getVisibility() == View.VISIBLE || (campaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID && useCustomClose))) {
                    return false;
                }

                // Exits the custom view on the UI thread, and this back press does not close the
                // popup.
                if (webChromeClient.isInCustomView()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webChromeClient.onHideCustomView();
                        }
                    });
                    return false;
                }
            }

            // Goes back one page in the web view, and this back press does not close the popup.
            if (webView.canGoBack()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                });
                return false;
            }
        }

        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
       */
    @Override
    protected void onStop() {
        wasStopped = true;
        super.onStop();
        LorveraLogController.debug("[LorveraPopupActivity] onStop()");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
       */
    @Override
    protected void onPause() {
        super.onPause();
        LorveraLogController.debug("[LorveraPopupActivity] onPause()");
        // Leaving the popup finishes it, unless onCreate had to force a rotation.
        if (!orientationForced) {
            finishPopup();
        }
    }

    private void finishPopup() {
        // Sends the dismiss-overlay broadcast and tells the client the popup is about to hide,
        // before the activity finishes.
        broadcastVideoDismissOverlay();
        try {
            if (webViewClient != null) {
                webViewClient.readyToHidePopup();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finish();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        LorveraLogController.debug("[LorveraPopupActivity] onDestroy()");
        try {
            // The client is notified before the views are torn down.
            if (this.webViewClient != null) {
                LorveraLogController.debug("[LorveraPopupActivity] destroy web view client.");
                this.webViewClient.didHidePopup();
                this.webViewClient = null;
            }
            if (this.rootLayout != null) {
                LorveraLogController.debug("[LorveraPopupActivity] remove all views in main layout.");
                rootLayout.removeAllViews();
            }
            if (this.webViewLayout != null) {
                LorveraLogController.debug("[LorveraPopupActivity] remove all views in webViewLayout.");
                webViewLayout.removeAllViews();
            }
            // The web view has already been detached by the removeAllViews calls above. It is
            // cleared and destroyed here, and the field is set to null so later callbacks find no
            // web view.
            if (this.webView != null) {
                LorveraLogController.debug("[LorveraPopupActivity] remove all views in webview.");
                webView.removeAllViews();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearAnimation();
                webView.destroyDrawingCache();
                webView.freeMemory();
                webView.destroy();
                webView = null;
            }
            if (this.mCloseButton != null) {
                mCloseButton.destroyDrawingCache();
                mCloseButton = null;
            }
            // Recycling frees the bitmap's pixels. setupCloseButton would decode a fresh one
            // because the field is set to null.
            if (this.closeButtonBitmap != null) {
                closeButtonBitmap.recycle();
                closeButtonBitmap = null;
            }
            if (this.webViewClient != null) {
                webViewClient = null;
            }
            if (this.webChromeClient != null) {
                webChromeClient = null;
            }
        } catch (Exception e) {
        } finally {
            // Any exception during cleanup is swallowed, and super.onDestroy runs in every case.
            super.onDestroy();
        }

    }

    private void broadcastVideoShowOverlay() {
        // Local broadcast with the show-overlay action. finishPopup sends the matching dismiss
        // action.
        Intent intent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void broadcastVideoDismissOverlay() {
        Intent intent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void scheduleCloseButton(int seconds) {
        // Only one delayed show can be pending, because any earlier one is removed first. With
        // custom close, no delay is scheduled at all.
        cancelCloseDelay();
        if(useCustomClose) {
            return;
        }

        // The handler is bound to the calling thread's looper, which is the main thread for both
        // callers in onCreate. A value of 5 seconds posts the task 5000 ms ahead.
        closeDelayHandler = new Handler();
        closeDelayHandler.postDelayed(showCloseButtonTaskBlock, seconds * 1000);
    }

    private void cancelCloseDelay() {
        if (closeDelayHandler != null) {
            // Removes every callback and message on this handler, not only the show task.
            closeDelayHandler.removeCallbacksAndMessages(null);
            closeDelayHandler = null;
        }
    }

    private void showCloseButton() {
        if (mCloseButton != null)
            mCloseButton.setVisibility(View.VISIBLE);
    }

    private void startCountdown(int cnt) {
        cancelCountdown();
        if(useCustomClose) {
            return;
        }

        // A zero countdown hides the label at once and starts no timer.
        if (cnt == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
            return;
        }
        countdownTimer = new Timer();
        // cancelCountdown has just cleared countdownTask, so a new task is created each time. A
        // cancelled TimerTask cannot be scheduled again.
        if (countdownTask == null)
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    tickCountdown();
                }
            };
        // Ticks on the Timer's own thread, first after 1 s and then every second. The label shows
        // the starting value straight away.
        countdownTimer.schedule(countdownTask, 1000, 1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownText.setText(String.valueOf(closeCountdown));
                countdownText.setVisibility(View.VISIBLE);
            }
        });
    }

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
     * Runs on the timer thread and changes the label only through runOnUiThread. Starting from 3,
     * the label reads 3, 2 and 1, and on the third tick it hides and the timer stops.
     */
    private void tickCountdown() {
        --closeCountdown;
        if (closeCountdown <= 0) {
            cancelCountdown();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText(String.valueOf(closeCountdown));
                }
            });
        }
    }

    public int getState() {
        return state;
    }

    private void setUpMRAID() {
        LorveraLogController.debug("[LorveraPopupActivity] setUpMRAID()");
        // The ad starts in the loading state. handleMRAIDBanner, expandLayout or a layout pass
        // move it to default later.
        state = STATE_LOADING;

        isViewable = false;
        useCustomClose = false;

        orientationProperties = new MRAIDOrientationProperties();

        resizeProperties = new MRAIDResizeProperties();
        expandAnimationProperties = new MRAIDExpandAnimationProperties();

        currentPosition = new Rect();
        defaultPosition = new Rect();
        maxSize = new MraidSize();
        screenSize = new MraidSize();
        // Captured after onCreate's orientation request, so this is the popup's locked
        // orientation.
        originalOrientation = getRequestedOrientation();
        mainHandler = new Handler(Looper.getMainLooper());
        isInterstitial = true;

    }

    public void onWindowVisibleChanged(int visibility) {
        // Viewability follows the web view's own visibility. The window visibility passed in only
        // decides whether the web view is paused or resumed.
        int webViewVisibility = webView.getVisibility();
        LorveraLogController.debug("[LorveraPopupActivity] onWindowVisibilityChanged "
                + LorveraMRAIDHelper.getVisibilityString(visibility) + " (actual "
                + LorveraMRAIDHelper.getVisibilityString(webViewVisibility) + ")");
        updateViewableState(webViewVisibility);

        if (webView != null) {
            // pause / resume background & content segment
            if (visibility != View.VISIBLE) {
                pauseWebView(webView);
            } else {
                webView.onResume();
            }
        }
    }

    private void updateViewableState(int visibility) {
        // Fires an event only when viewability actually changes and MRAID is ready with layout
        // complete. Otherwise handleMRAIDBanner reports it later.
        boolean isViewable = (visibility == View.VISIBLE);
        if (isViewable != this.isViewable) {
            this.isViewable = isViewable;
            if (mraidEnabled && layoutComplete) {
                fireViewableChangeEvent();
            }
        }
    }

    /**
     * Entry point for each layout pass. It refreshes the sizes and default position, handles a
     * pending close, repositions a resized ad, and moves a non-interstitial ad from loading to
     * default. It then hands off to onLayoutWebView.
     */
    public void onLayoutChange(boolean changed, int l, int t, int r, int b) {
        LorveraLogController.debug("[LorveraPopupActivity] onLayout (" + state + ") " + changed + " " + l + " " + t + " " + r + " " + b);

        // While full screen is being forced, only onLayoutWebView runs, and it decides whether the
        // forced layout has arrived.
        if (isForcingFullScreen) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayout ignored");
            onLayoutWebView(webView, changed, l, t, r, b);
            return;
        }

        if (this.state == STATE_EXPANDED || this.state == STATE_RESIZED) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayout STATE_EXPANDED || STATE_RESIZED");
            calculateScreenSize();
            calculateMaxSize();
        }

        // After a close, the current position goes back to the default rectangle instead of being
        // measured.
        if (isClosing) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayout isClosing");
            isClosing = false;
            currentPosition = new Rect(defaultPosition);
            setCurrentPosition();
        } else {
            LorveraLogController.debug("[LorveraPopupActivity] onLayout !isClosing");
            // Passing false refreshes defaultPosition, not currentPosition.
            calculatePosition(false);
        }
        if (this.state == STATE_RESIZED) {
            if (changed) {
                LorveraLogController.debug("[LorveraPopupActivity] onLayout STATE_RESIZED");
                // Posted so the resized position is calculated after this layout pass has
                // finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResizedViewPosition();
                    }
                });
            }
        }

        layoutComplete = true;
        // Because setUpMRAID sets isInterstitial, this transition applies only to inline ads.
        // Interstitials reach the default state through handleMRAIDBanner or expandLayout.
        if (this.state == STATE_LOADING && mraidEnabled && !isInterstitial) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayout !isInterstitial");
            this.state = STATE_DEFAULT;
            fireStateChangeEvent();
            fireReadyEvent();

            if (isViewable) {
                fireViewableChangeEvent();
            }
        }
        onLayoutWebView(this.webView, changed, l, t, r, b);
    }

    private void onLayoutWebView(WebView wv, boolean changed, int l, int t, int r, int b) {
        boolean isCurWebView = false;
        // Layout reports from any other web view are ignored.
        if (wv == this.webView)
            isCurWebView = true;

        LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView " + (wv == webView ? "1" : "2") + " " + isCurWebView + " (" + state + ") " + changed + " " + l + " " + t + " " + r + " " + b);

        if (!isCurWebView) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView ignored, not current");
            return;
        }

        if (isForcingFullScreen) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView isForcingFullScreen");
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The forced layout counts as arrived when the visible frame matches maxSize in either
            // dimension. Any other frame cancels the wait and skips this pass.
            if (frame.height() == maxSize.height || frame.width() == maxSize.width) {
                // changed
            } else {
                LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView ignored, isForcingFullScreen");
                isForcingFullScreen = false;
                return;
            }
        }

        // Screen and maximum sizes are refreshed here only before expansion. onLayoutChange
        // refreshes them while the ad is expanded or resized.
        if (this.state == STATE_LOADING || this.state == STATE_DEFAULT) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView STATE_LOADING || " +
                    "STATE_DEFAULT");
            calculateScreenSize();
            calculateMaxSize();
        }
        if (!isClosing) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView !isClosing");
            calculatePosition(true);
            // For an interstitial the default position follows the current one, so both report the
            // same rectangle.
            if (isInterstitial && !defaultPosition.equals(currentPosition)) {
                defaultPosition = new Rect(currentPosition);
                LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView !isClosing " +
                        "setDefaultPosition");
                setDefaultPosition();
            }
        }
        // Completes an expand started by expandLayout. An interstitial reports default and not
        // expanded.
        if (isExpandingFromDefault) {
            LorveraLogController.debug("[LorveraPopupActivity] onLayoutWebView isExpandingFromDefault");
            isExpandingFromDefault = false;

            if (isInterstitial) {
                state = STATE_DEFAULT;
                layoutComplete = true;
            }
            LorveraLogController.debug("[LorveraPopupActivity] calling fireStateChangeEvent 1");
            fireStateChangeEvent();
        }
    }

    private void calculateScreenSize() {

        int orientation = getResources().getConfiguration().orientation;

        boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        LorveraLogController.debug("[LorveraPopupActivity] calculateScreenSize orientation " + (portrait ? "portrait" : "landscape"));
        // Uses the metrics snapshot taken in onCreate. The page is told only when the size changes
        // and MRAID is enabled.
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        LorveraLogController.debug("[LorveraPopupActivity] calculateScreenSize screen size " + width + "x" + height);
        if (width != screenSize.width || height != screenSize.height) {
            screenSize.width = width;
            screenSize.height = height;

            if (mraidEnabled)
                setScreenSize();
        }
    }

    private void calculateMaxSize() {

        Rect frame = new Rect();
        final Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        LorveraLogController.debug("[LorveraPopupActivity] calculateMaxSize frame [" + frame.left + "," + frame.top + "]["
                + frame.right + "," + frame.bottom + "] ("
                + frame.width() + "x" + frame.height() + ")");

        int statusHeight = frame.top;
        contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // statusHeight and titleHeight are only logged.
        int titleHeight = contentViewTop - statusHeight;
        LorveraLogController.debug("[LorveraPopupActivity] calculateMaxSize statusHeight " + statusHeight);
        LorveraLogController.debug("[LorveraPopupActivity] calculateMaxSize titleHeight " + titleHeight);
        LorveraLogController.debug("[LorveraPopupActivity] calculateMaxSize contentViewTop " + contentViewTop);
        int width = frame.width();
        // Maximum width is the visible frame width. Maximum height is the screen height below the
        // content top, so 1920 minus 63 gives 1857.
        int height = screenSize.height - contentViewTop;

        LorveraLogController.debug("[LorveraPopupActivity] calculateMaxSize max size " + width + "x" + height);

        if (width != maxSize.width || height != maxSize.height) {
            maxSize.width = width;
            maxSize.height = height;

            if (mraidEnabled)
                setMaxSize();
        }
    }

    /**
     * Calculates a particular view's position compared to the top left of the device's screen.
     * It takes into account:
     * a) the amount of space taken up by the device's status bar,
     * b) the amount of vertical space taken up by other elements in the app (e.g.,
     * a title bar)
     */
    private void calculatePosition(boolean bCurrent) {

        int location[] = new int[2];
        // y is made relative to the content view. For example, a screen location of (0, 300) with
        // contentViewTop 63 gives (0, 237).
        webView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - contentViewTop;

        int width = webView.getWidth();
        int height = webView.getHeight();

        LorveraLogController.debug("[LorveraPopupActivity] calculatePosition position [" + x + "," + y + "]" + " (" + width + "x" + height + ")");
        // The chosen rectangle is replaced and sent to the page only when a coordinate or size
        // differs. Otherwise nothing is sent.
        if (x != (bCurrent ? currentPosition.left : defaultPosition.left) || y != (bCurrent ? currentPosition.top : defaultPosition.top) || width != (bCurrent ? currentPosition.width() : defaultPosition.width()) || height != (bCurrent ? currentPosition.height() : defaultPosition.height())) {

            if (bCurrent)
                currentPosition = new Rect(x, y, x + width, y + height);
            else
                defaultPosition = new Rect(x, y, x + width, y + height);
            if (mraidEnabled)
                if (bCurrent)
                    setCurrentPosition();
                else
                    setDefaultPosition();
        }
    }

    private void injectJavaScript(String js) {
        try {
            // The script is run through the web view client. Any exception, including one from a
            // client that has been set to null, is logged and dropped.
            this.webViewClient.injectJavaScript(js);
        } catch (Exception e) {
            LorveraLogController.error("[LorveraPopupActivity] injectJavaScript Error : " + js);
            e.printStackTrace();
        }
    }

    private void fireReadyEvent() {
        LorveraLogController.debug("[LorveraPopupActivity] fireReadyEvent");
        injectJavaScript("mraid.fireReadyEvent();");
    }

    private void fireStateChangeEvent() {
        LorveraLogController.debug("[LorveraPopupActivity] fireStateChangeEvent");
        String[] states = new String[]{"loading", "default", "expanded", "resized", "hidden"};
        // The state indexes the names in the same order as the STATE_ constants. For example,
        // STATE_RESIZED (3) sends 'resized'.
        injectJavaScript("mraid.fireStateChangeEvent('" + states[state] + "');");
    }

    private int pxToDp(int px) {
        // Integer division truncates the result. 1080 px at 480 dpi gives 360 dp, and 100 px at
        // 420 dpi gives 38.
        return (px * 160) / displayMetrics.densityDpi;
    }

    private void setSupportedServices() {

        LorveraLogController.debug("[LorveraPopupActivity] setSupportedServices");
        // Each feature flag comes from LorveraConstant and is joined into the script as text.
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + (LorveraConstant.MRAID_SUPPORTED_FEATURES_CALENDAR) + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + (LorveraConstant.MRAID_SUPPORTED_FEATURES_INLINEVIDEO) + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + (LorveraConstant.MRAID_SUPPORTED_FEATURES_SMS) + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + (LorveraConstant.MRAID_SUPPORTED_FEATURES_STOREPICTURE) + ");");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + (LorveraConstant.MRAID_SUPPORTED_FEATURES_TEL) + ");");
    }

    private void fireViewableChangeEvent() {
        LorveraLogController.debug("[LorveraPopupActivity] fireViewableChangeEvent");
        // The boolean is joined in as true or false.
        injectJavaScript("mraid.fireViewableChangeEvent(" + isViewable + ");");
    }

    private void setScreenSize() {
        int width = screenSize.width;
        int height = screenSize.height;
        LorveraLogController.debug("[LorveraPopupActivity] setScreenSize " + width + "x" + height);
        injectJavaScript("mraid.setScreenSize(" + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setMaxSize() {
        int width = maxSize.width;
        int height = maxSize.height;
        LorveraLogController.debug("[LorveraPopupActivity] setMaxSize " + width + "x" + height);
        injectJavaScript("mraid.setMaxSize(" + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setCurrentPosition() {

        int x = currentPosition.left;
        int y = currentPosition.top;
        int width = currentPosition.width();
        int height = currentPosition.height();
        LorveraLogController.debug("[LorveraPopupActivity] setCurrentPosition [" + x + "," + y + "]" + " (" + width + "x" + height + ")");
        injectJavaScript("mraid.setCurrentPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setDefaultPosition() {
        int x = defaultPosition.left;
        int y = defaultPosition.top;
        int width = defaultPosition.width();
        int height = defaultPosition.height();
        LorveraLogController.debug("[LorveraPopupActivity] setDefaultPosition [" + x + "," + y + "]" + " (" + width + "x" + height + ")");
        injectJavaScript("mraid.setDefaultPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(width) + "," + pxToDp(height) + ");");
    }

    private void setResizedViewPosition() {
        LorveraLogController.debug("[LorveraPopupActivity] setResizedViewPosition");

        int width = resizeProperties.width;
        int height = resizeProperties.height;
        int offsetX = resizeProperties.offsetX;
        int offsetY = resizeProperties.offsetY;

        // Resize properties are kept in dp and converted to pixels here. The ad is then placed at
        // the default position plus the offsets. For example, with offsetX 10 dp at density 3 and
        // a default left of 0, x becomes 30.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
        offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetX, displayMetrics);
        offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetY, displayMetrics);

        int x = defaultPosition.left + offsetX;
        int y = defaultPosition.top + offsetY;

        // currentPosition is changed in place and sent to the page only when it differs.
        if (x != currentPosition.left || y != currentPosition.top || width != currentPosition.width() || height != currentPosition.height()) {
            currentPosition.left = x;
            currentPosition.top = y;
            currentPosition.right = x + width;
            currentPosition.bottom = y + height;
            setCurrentPosition();
        }
    }

    private void pauseWebView(WebView webView) {
        if (webView != null) {
            LorveraLogController.debug("[LorveraPopupActivity] pauseWebView " + webView.toString());
            // Honeycomb and later pause the web view. Older versions load a blank page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.onPause();
            else {
                webView.loadUrl("about:blank");
            }
        }
    }

    public void handleMRAIDBanner() {
        LorveraLogController.debug("handleMRAIDBanner", this);
        // Turned on when the page reports that MRAID is ready. From then on, the calculate methods
        // also send changes to the page.
        mraidEnabled = true;
        // isInterstitial is only ever set true here in setUpMRAID, so the placement type sent is
        // "interstitial".
        injectJavaScript("mraid.setPlacementType('" + (isInterstitial ? "interstitial" : "inline") + "');");
        setSupportedServices();
        // If layout has not happened yet, only the placement type and supported features go out
        // now. The sizes follow from the calculate methods during later layout passes.
        if (layoutComplete) {
            setScreenSize();
            setMaxSize();
            setCurrentPosition();
            setDefaultPosition();
            this.state = STATE_DEFAULT;
            fireStateChangeEvent();
            fireReadyEvent();

            if (isViewable) {
                fireViewableChangeEvent();
            }
        }

    }

    public void handleMRAIDBannerEvent(String eventUrl) {
        LorveraLogController.debug("[LorveraPopupActivity] handleMRAIDBannerEvent event : " + eventUrl);

        LorveraMRAIDHelper urlParser = new LorveraMRAIDHelper();
        // The command URL is split into named parameters. If there is no command, it matches none
        // of the lists below and nothing happens.
        Map<String, String> parameters = urlParser.parseCommandUrl(eventUrl);
        String command = parameters.get("command");

        String[] windowCommands = {"close", "resize"};
        String[] actionCommands = {"createCalendarEvent", "expand", "open", "playVideo", "storePicture", "useCustomClose"};
        String[] propertyCommands = {"setOrientationProperties", "setResizeProperties", "setExpandAnimationProperties"};

        try {
            if (Arrays.asList(windowCommands).contains(command)) {
                if (command.equals("close")) {
                    close();
                } else if (command.equals("resize")) {
                    resizeBanner();
                }
            } else if (Arrays.asList(actionCommands).contains(command)) {
                // The argument depends on the command: eventJSON for calendar events,
                // useCustomClose for the close toggle, and url for the rest.
                String arg = "";
                if (command.equals("createCalendarEvent")) {
                    arg = parameters.get("eventJSON");
                } else {
                    if (command.equals("useCustomClose")) {
                        arg = parameters.get("useCustomClose");
                    } else {
                        arg = parameters.get("url");
                    }
                }

                if (command.equals("createCalendarEvent")) {
                    createCalendarEvent(arg);
                } else if (command.equals("expand")) {
                    expandBanner(arg);
                } else if (command.equals("open")) {
                    openUrl(arg);
                } else if (command.equals("playVideo")) {
                    // playVideo and storePicture throw at once. The catch below logs them like any
                    // other failed command.
                    throw new Exception("playVideo is not support in this version");
                } else if (command.equals("storePicture")) {
                    throw new Exception("storePicture is not support in this version");
                } else if (command.equals("useCustomClose")) {
                    setUseCustomClose(arg);
                }

            } else if (Arrays.asList(propertyCommands).contains(command)) {

                if (command.equals("setOrientationProperties")) {
                    setOrientationProperties(parameters);
                } else if (command.equals("setResizeProperties")) {
                    setResizeProperties(parameters);
                } else if (command.equals("setExpandAnimationProperties")) {
                    setExpandProperties(parameters);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or handling a command is logged with its URL and goes no
            // further.
            e.printStackTrace();
            LorveraLogController.debug("[LorveraPopupActivity] handleLorveraBannerEvent Exception event : " + eventUrl);
        }

    }

    /**
     * Only these exact URLs are acted on. Any other lorvera URL is logged and ignored.
     */
    public void handleLorveraBannerEvent(String eventUrl) {
        LorveraLogController.debug("[LorveraPopupActivity] handleLorveraBannerEvent event : " + eventUrl);

        // eventUrl must not be null, because equals is called on it.
        if (eventUrl.equals("lorvera://onMraidFinish")) {
            handleMRAIDBanner();
        } else if (eventUrl.equals("lorvera://hmCeltraVideoUnmuted")) {
            videoUnmuted = true;
        } else if (eventUrl.equals("lorvera://hmCeltraVideoMuted")) {
            videoUnmuted = false;
        }


    }

    private void removeResizeView() {
        LorveraLogController.debug("[LorveraPopupActivity] removeResizeView");
        // Only the reference is cleared, so addCloseRegion creates a new button the next time it
        // runs.
        closeRegionButton = null;
    }

    private void expandLayout(WebView wv) {
        LorveraLogController.debug("[LorveraPopupActivity] expandHelper");
        if (!isInterstitial) {
            state = STATE_EXPANDED;
        }
        // The expanded container goes onto the decor view's root, above the popup's own layouts.
        ViewGroup currentRoot = (ViewGroup) getWindow().getDecorView().getRootView();

        expandedLayout = new RelativeLayout(this);

        expandedLayout.addView(wv);

        // Orientation and animation settings are applied before the close region is added and the
        // container is attached.
        applyOrientationProperties();
        applyExpandProperties();

        addCloseRegion(expandedLayout);
        applyCloseRegionLayout(expandedLayout);

        currentRoot.addView(expandedLayout, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        broadcastVideoShowOverlayLocal();

        // The next onLayoutWebView fires the state change that completes the expand. resizeWebView
        // makes the web view fill the container.
        isExpandingFromDefault = true;
        resizeWebView(webView);

        // An interstitial reports default straight away instead of expanded.
        if (isInterstitial) {
            layoutComplete = true;
            this.state = STATE_DEFAULT;
            fireStateChangeEvent();
        }
    }

    public void resizeBannerWithMRAID(int width, int height) {
        // don't check resizeProperties.allowOffscreen here.

        LorveraLogController.debug("[LorveraPopupActivity] resizeBanner!");
        // Only the existing layout params are changed. The new size takes effect when
        // setLayoutParams is called, as applyResizeProperties does next.
        if (webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = width;
            webView.getLayoutParams().height = height;
        }
    }

    private void applyResizeProperties() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Converts the stored dp size to pixels on the UI thread. For example, 320x50 dp
                // at density 2 gives 640x100.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        resizeProperties.width, displayMetrics);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        resizeProperties.height, displayMetrics);
                // The cast requires the web view to sit in a RelativeLayout at this point.
                // resizeWebView gives it RelativeLayout params as well.
                webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                webViewLayoutParams.width = width;
                webViewLayoutParams.height = height;
                resizeBannerWithMRAID(width, height);

                if (webView != null) {
                    webView.setLayoutParams(webViewLayoutParams);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void resizeWebView(final WebView webView) {
        LorveraLogController.debug("[LorveraPopupActivity] resizeWebview");

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The parameter hides the field. When a null is passed, the activity's own web
                    // view is resized instead.
                    if (webView != null) {
                        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        LorveraPopupActivity.this.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        } catch (Exception ex) {
            LorveraLogController.error("[LorveraPopupActivity] resizeWebview Exception : " + ex.toString());
        }
    }

    private void forceFullScreen() {
        LorveraLogController.debug("[LorveraPopupActivity] forceFullScreen");

        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The window flags as they were before are saved so that restoreFullScreen can undo only
        // what is changed here.
        isFullScreen = ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        isForceNotFullScreen = ((attrs.flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        // Decide how to tentatively hide the title bar; there are two cases --
        // if there is an actionbar present, use its API to hide the bar.
        // Otherwise find the title bar and set it not to be visible for now.
        boolean useActionBar = false;
        origTitleBarVisibility = -9; // invalid
        // The action bar is hidden if there is one. Otherwise the title bar's parent view is
        // hidden, and its visibility is saved for later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                isActionBarShowing = actionBar.isShowing();
                actionBar.hide();
                useActionBar = true;
            }
        }
        if (!useActionBar) {
            titleBarView = null;
            // Find title bar.
            try {
                titleBarView = (View) findViewById(android.R.id.title).getParent();
            } catch (NullPointerException e) {
            }
            if (titleBarView != null) {
                origTitleBarVisibility = titleBarView.getVisibility();
                titleBarView.setVisibility(View.GONE);
            }
        }

        LorveraLogController.debug("[LorveraPopupActivity] forceFullScreen : isFullScreen = " + isFullScreen);
        LorveraLogController.debug("[LorveraPopupActivity] forceFullScreen : isForceNotFullScreen = " + isForceNotFullScreen);
        LorveraLogController.debug("[LorveraPopupActivity] forceFullScreen : isActionBarShowing = " + isActionBarShowing);
        LorveraLogController.debug("[LorveraPopupActivity] forceFullScreen : origTitleBarVisibility = "
                + LorveraMRAIDHelper.getVisibilityString(origTitleBarVisibility));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // If the window was already full screen, nothing will change, so onLayoutChange does not
        // wait for a new frame.
        isForcingFullScreen = !isFullScreen;
    }

    private void addCloseRegion(View ad) {
        LorveraLogController.debug("[LorveraPopupActivity] addCloseRegion");
        // Any earlier close region is hidden, detached from this parent and unbound before a new
        // one is made.
        if (closeRegionButton != null) {
            closeRegionButton.setVisibility(View.INVISIBLE);
            ViewGroup parent = (ViewGroup) ad;
            parent.removeView(closeRegionButton);
            closeRegionButton.setOnClickListener(null);
            closeRegionButton = null;
        }

        closeRegionButton = new LorveraImageButton(this, 16, 16, LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
        closeRegionButton.setBackgroundColor(0x00000000);

        closeRegionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The button has no parent yet, so the move to the front inside showDefaultCloseButton
        // does nothing here. Being added last already puts it on top.
        if (!useCustomClose) {
            showDefaultCloseButton();
        } else {
            removeDefaultCloseButton();
        }
        ViewGroup parent = (ViewGroup) ad;
        parent.addView(closeRegionButton);
    }

    private void setUseCustomClose(String useCustomClose) {
        LorveraLogController.debug("[LorveraPopupActivity] useCustomClose " + useCustomClose);
        // Only a case-insensitive "true" turns custom close on. Null or any other value turns it
        // off. The buttons change only when the setting changes.
        boolean bUseCustomClose = Boolean.parseBoolean(useCustomClose);
        if (this.useCustomClose != bUseCustomClose) {
            this.useCustomClose = bUseCustomClose;
            if (bUseCustomClose)
                removeDefaultCloseButton();
            else
                showDefaultCloseButton();
        }
    }

    private void showDefaultCloseButton() {
        LorveraLogController.debug("[LorveraPopupActivity] showDefaultCloseButton");
        if (closeRegionButton != null) {
            Drawable bitmapDrawable;
            // A resized ad shows the close image in the top-right corner. In every other state it
            // is centred in the region.
            if (state == STATE_RESIZED) {
                bitmapDrawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W797Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                closeRegionButton.updateImage(bitmapDrawable);
                closeRegionButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            } else {
                bitmapDrawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W797Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=");
                closeRegionButton.updateImage(bitmapDrawable);
                closeRegionButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_CENTER);
            }

            closeRegionButton.setVisibility(View.VISIBLE);
            moveViewToFront(closeRegionButton);
        }
    }

    private void moveViewToFront(View view) {
        // Removing the view and adding it again puts it last among its parent's children, so it is
        // drawn above its siblings. A view with no parent is left alone.
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent != null) {
            viewParent.removeView(view);
            viewParent.addView(view);
        }
    }

    private void removeDefaultCloseButton() {
        LorveraLogController.debug("[LorveraPopupActivity] removeDefaultCloseButton");
        // Also cancels any pending delayed show, so the popup close button cannot come back after
        // the creative takes over closing.
        cancelCloseDelay();

        if (this.mCloseButton != null) {
            this.mCloseButton.setVisibility(View.GONE);
        }
        if (closeRegionButton != null) {
            closeRegionButton.setVisibility(View.GONE);
        }
        if (this.countdownText != null) {
            this.countdownText.setVisibility(View.GONE);
        }
    }

    private void applyCloseRegionLayout(View view) {
        int size = 0;
        // Only the resized and expanded states get a 30 dp region, which is 90 pixels at density
        // 3. In any other state the region has zero size.
        if (state == STATE_RESIZED) {
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE_DP, displayMetrics);
            size = (int) dp;
        } else if (state == STATE_EXPANDED) {
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLOSE_BUTTON_SIZE_DP, displayMetrics);
            size = (int) dp;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);

        // The expanded container always puts the region top-right. A view whose parent is
        // webViewLayout follows customClosePosition on a 3x3 grid. 0, 1 and 2 run across the top
        // from left to right, 3 is the centre, and 4, 5 and 6 run across the bottom from left to
        // right.
        if (view == expandedLayout) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (view.getParent() == webViewLayout) {
            // horizontal placement
            switch (resizeProperties.customClosePosition) {
                case 0:
                case 4:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 1:
                case 3:
                case 5:
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 2:
                case 6:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }

            // vertical placement
            switch (resizeProperties.customClosePosition) {
                case 0:
                case 1:
                case 2:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 3:
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 4:
                case 5:
                case 6:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
        }

        closeRegionButton.setLayoutParams(lp);
    }

    private void applyOrientationProperties() {
        LorveraLogController.debug("[LorveraPopupActivity] applyOrientationProperties " + orientationProperties.allowOrientationChange + " " + orientationProperties.forceOrientationString());

        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        LorveraLogController.debug("[LorveraPopupActivity] currentOrientation " + (isPortrait ? "portrait" : "landscape"));

        int forcedOrientation;
        // A forced portrait or landscape is locked. Any other value either unlocks when
        // orientation change is allowed, or locks to the orientation the device is in now.
        if (orientationProperties.forceOrientation == MRAIDOrientationProperties.FORCE_ORIENTATION_PORTRAIT) {
            forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientationProperties.forceOrientation == MRAIDOrientationProperties.FORCE_ORIENTATION_LANDSCAPE) {
            forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            int currentOrientation = (isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            forcedOrientation = (orientationProperties.allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : currentOrientation);
        }

        // The request is applied at once. restoreOriginalOrientation goes back to the lock saved
        // in setUpMRAID.
        setRequestedOrientation(forcedOrientation);
    }

    private void restoreOriginalOrientation() {
        LorveraLogController.debug("[LorveraPopupActivity] restoreOriginalOrientation");

        // The orientation is requested only when it differs from the saved one.
        if (getRequestedOrientation() != originalOrientation) {
            setRequestedOrientation(originalOrientation);
        }
    }

    private void applyExpandProperties() {
        LorveraLogController.debug("[LorveraPopupActivity] applyExpandProperties " + expandAnimationProperties.isNeedToHideStatusBar + " " + expandAnimationProperties.fadeInDirection);

        // The fade starts 200 ms in and lasts 500 ms. Direction 1 slides up from the bottom of the
        // screen, direction 2 slides in horizontally from slideOffsetX, and any other direction
        // has no animation.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setStartOffset(200);
        alphaAnimation.setDuration(500);

        switch (expandAnimationProperties.fadeInDirection) {
            case 1: {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, (float) screenHeight, 0);
                translateAnimation.setStartOffset(200);
                translateAnimation.setDuration(500);

                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);

                expandedLayout.setAnimation(animationSet);
                animationSet.start();
                break;
            }
            case 2: {
                TranslateAnimation translateAnimation = new TranslateAnimation(((float) slideOffsetX), 0, 0, 0);
                translateAnimation.setStartOffset(200);
                translateAnimation.setDuration(500);

                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);

                expandedLayout.setAnimation(animationSet);
                animationSet.start();
                break;
            }
        }

        // The ad either hides the status bar, or gets top padding equal to the visible frame's top
        // so that it sits below the status bar. For example, a frame top of 63 gives 63 pixels of
        // padding.
        if (expandAnimationProperties.isNeedToHideStatusBar) {
            forceFullScreen();
        } else {
            int top = 0;
            try {
                Rect prev = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(prev);
                top = prev.top;
            } catch (Exception e) {
                e.printStackTrace();
            }
            expandedLayout.setPadding(0, top, 0, 0);
        }
    }

    private void resizeBanner() {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event resize() ");

        // The state is set first, so the close-region helpers below choose the resized size, image
        // and position.
        state = STATE_RESIZED;

        addCloseRegion(webViewLayout);
        applyCloseRegionLayout(webViewLayout);
        applyResizeProperties();

        // The state change is posted, so it reaches the page after the resize work queued on the
        // UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });
    }

    private void expandBanner(String url) {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event expand() ");

        // For 1-part expand.
        if (isInterstitial && state != STATE_LOADING) {
            return;
        }
        if (!isInterstitial && state != STATE_DEFAULT && state != STATE_RESIZED) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (isInterstitial || state == STATE_DEFAULT) {
                // The web view is taken from its current parent first, because a view can have
                // only one parent and expandLayout adds it to a new container.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                } else {
                    webViewLayout.removeView(webView);
                }
            } else if (state == STATE_RESIZED) {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                removeResizeView();
            }
            expandLayout(webView);
        }

    }

    private void openUrl(String url) {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event open() ");

        // listener
        if (webViewClient.getLorveraBannerControllerListener() != null) {
            webViewClient.getLorveraBannerControllerListener().didClick(webViewClient.getLorveraController(), url);
        }

        webViewClient.openUrl(url);

        close();
    }

    private void createCalendarEvent(String eventJSON) {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event createCalendarEvent() ");

        LorveraMRAIDHelper.createCalendarEvent(this, eventJSON);
    }

    private void closeFromExpanded() {
        LorveraLogController.debug("[LorveraPopupActivity] closeFromExpanded() ");
        closeFromResized();
    }

    /**
     * closeFromExpanded delegates here, so closing from expanded and from resized both return to
     * "default" and ask the creative to close.
     */
    private void closeFromResized() {
        LorveraLogController.debug("[LorveraPopupActivity] closeFromResized() ");
        state = STATE_DEFAULT;

        // The next onLayoutChange puts currentPosition back to the default rectangle. The state
        // event is posted, so it goes to the page after mraid.close() has been injected.
        isClosing = true;
        injectJavaScript("mraid.close()");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void restoreFullScreen() {

        // Each setting changed by forceFullScreen is undone only if it differed before: the
        // fullscreen flag, the force-not-fullscreen flag, and the action bar or title bar.
        if (!isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Restore the status bar.
        }

        if (isForceNotFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isActionBarShowing) {
            getActionBar().show();
        } else if (titleBarView != null) {
            titleBarView.setVisibility(origTitleBarVisibility);
        }
    }

    private void setOrientationProperties(Map<String, String> parameters) {
        // A missing value counts as false. The properties are stored only when something changed,
        // and applied at once only for an interstitial or an expanded ad. Otherwise expandLayout
        // applies them later.
        boolean allowOrientationChange = Boolean.parseBoolean(parameters.get("allowOrientationChange"));
        String forceOrientation = parameters.get("forceOrientation");

        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event setOrientationProperties() " + allowOrientationChange + " " + forceOrientation);

        if (orientationProperties.allowOrientationChange != allowOrientationChange
                || orientationProperties.forceOrientation != MRAIDOrientationProperties.forceOrientationFromString(forceOrientation)) {

            orientationProperties.allowOrientationChange = allowOrientationChange;
            orientationProperties.forceOrientation = MRAIDOrientationProperties.forceOrientationFromString(forceOrientation);

            if (isInterstitial || state == STATE_EXPANDED) {
                applyOrientationProperties();
            }
        }
    }

    private void setResizeProperties(Map<String, String> parameters) {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event setResizeProperties() : " + parameters);

        // Any missing or non-numeric number throws before anything is assigned, so the properties
        // already stored are kept. The exception is logged by handleMRAIDBannerEvent.
        int width = Integer.parseInt(parameters.get("width"));
        int height = Integer.parseInt(parameters.get("height"));
        int offsetX = Integer.parseInt(parameters.get("offsetX"));
        int offsetY = Integer.parseInt(parameters.get("offsetY"));
        String customClosePosition = parameters.get("customClosePosition");
        boolean allowOffscreen = Boolean.parseBoolean(parameters.get("allowOffscreen"));

        LorveraLogController.debug("[LorveraPopupActivity] setResizeProperties()" + width + " " + height + " " + offsetX + " " + offsetY + " " + customClosePosition + " " + allowOffscreen);

        // Values are stored after LorveraMRAIDHelper.getResizedValue adjusts them.
        // setResizedViewPosition and applyResizeProperties read them later.
        resizeProperties.width = LorveraMRAIDHelper.getResizedValue(width, parameters, displayMetrics);
        resizeProperties.height = LorveraMRAIDHelper.getResizedValue(height, parameters, displayMetrics);
        resizeProperties.offsetX = LorveraMRAIDHelper.getResizedValue(offsetX, parameters, displayMetrics);
        resizeProperties.offsetY = LorveraMRAIDHelper.getResizedValue(offsetY, parameters, displayMetrics);
        resizeProperties.customClosePosition = MRAIDResizeProperties.customClosePositionFromString(customClosePosition);
        resizeProperties.allowOffscreen = allowOffscreen;
    }

    private void setExpandProperties(Map<String, String> parameters) {
        LorveraLogController.debug("[LorveraPopupActivity] MRAID Banner event setExpandProperties() : " + parameters);
        String fadeInDirection = parameters.get("fadeInDirection");
        boolean isNeedToHideStatusBar = Boolean.parseBoolean(parameters.get("isNeedToHideStatusBar"));
        LorveraLogController.debug("[LorveraPopupActivity] setExpandProperties()" + fadeInDirection + " " + isNeedToHideStatusBar);

        // Only stored here. applyExpandProperties reads these values on the next expand.
        expandAnimationProperties.fadeInDirection = MRAIDExpandAnimationProperties.getMRAIDFadeInDirectionFromString(fadeInDirection);
        expandAnimationProperties.isNeedToHideStatusBar = isNeedToHideStatusBar;
    }

    private void broadcastVideoShowOverlayLocal() {
        // Same action as broadcastVideoShowOverlay, but the manager is obtained from the activity
        // itself.
        Intent intent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastVideoDismissOverlayLocal() {
        Intent intent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Helper method: Convert orientation enumeration into string.
    private static String orientationName(int orientation) {
        // Turns a requested-orientation constant into a label for logs. Any value not listed gives
        // "UNKNOWN".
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

}
