/*
 * Drives one ad slot, either an inline banner or a full-screen popup, from request to display and
 * optional timed reload. A load starts in prepareAdRequest, which asks LorveraAdvertisingIdGetter
 * for an id. The id callback sends the network request on a new thread, and a usable modal goes to
 * handleModalResult on the UI thread. Banners are then built by LorveraBannerWebViewMaker and
 * shown through the banner web-view callbacks. Popups are built by LorveraPopupWebViewMaker and
 * opened as a separate activity. Boolean flags such as bannerLoading, refreshed, popupShown and
 * destroyed are shared across these callbacks and decide which later steps still run.
 */
package com.lorvera.sdk.core.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraBannerWebViewClient;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.core.view.util.LorveraBannerWebViewMaker;
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.manager.LorveraManagerListener;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManager;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManagerListener;
import com.lorvera.sdk.utilities.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.utilities.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.video.activity.LorveraVideoAdsActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one banner or popup slot: advertising id, ad request, view creation, show, and auto reload.
 * Events are reported to LorveraControllerListener.
 */
public class LorveraController implements LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback,
        LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback, LorveraBannerWebViewMaker.LorveraBannerWebViewMakerCallback,
        LorveraPopupWebViewMaker.LorveraPopupWebViewMakerCallback, LorveraAdvertisingIdGetterCallback {

    /**
     * Public and replaceable at any time through setLorveraControllerListener; most call sites
     * check it for null before calling, so a controller without a listener still loads and shows
     * ads.
     */
    public LorveraControllerListener lorveraControllerListener; /*The controller Listener object*/
    private LorveraManagerListener lorveraManagerListener; /*The lorvera manager Listener object*/
    /**
     * Holds the last ad returned by the server. A non-null value makes prepareAdRequest skip the
     * request, so code that wants a fresh ad must set it to null first.
     */
    private LorveraModal lorveraModal; /*The lorvera Modal object*/
    public LorveraView lorveraView; /*The lorvera view that render the lorvera ads.*/
    public LorveraConstant.LorveraBannerType bannerType; /*The interface your want to open the HTML*/
    /**
     * Sent with every ad request and passed to the popup, video and browser activities as an
     * intent extra; refreshBanner(String) may replace it before a reload.
     */
    public String adCode; /*Banner ID*/
    private LorveraConstant.LorveraBannerCampaignType campaignType; /*The campaignType of your ads.*/
    public LorveraConstant.LorveraBannerStatus bannerStatus; /*Current banner status*/
    private Activity rootActivity;
    /**
     * Stored and returned only; nothing in this class reads it for its own logic, so any object
     * may be passed.
     */
    private Object rootFragment;
    /**
     * Set from the same constructor argument as mBannerIdentifier; only mBannerIdentifier is sent
     * with the ad request.
     */
    public String appIdString;
    public String mBannerIdentifier;

    /**
     * Truncated from the float passed to the constructor. It is sent with the ad request and given
     * to both view makers.
     */
    private int bannerWidth; /*The width of your ads view*/
    /**
     * Used only when building the popup web view; banner building and the ad request read only the
     * width.
     */
    private int bannerHeight; /*The height of your ads view*/
    private boolean landscape;

    private boolean bannerLoading; /*The tag of request Ad is currently loading the Ads informaition*/
    /**
     * Set to true each time requestLorveraModal sends a request. hideBanner and manualRefresh
     * clear it, and refreshBanner(String) runs only while it is false or auto reload is running.
     */
    private boolean refreshed; /*The tag that an ad request has been sent.*/

    private boolean popupDeferred; /*If true, the popup is created as soon as its ad is loaded; otherwise showPopup() creates it*/
    private boolean popupNeedToShow; /*The flag that determine is app need to show the popup*/
    private boolean popupActivityActive = false; /*The flag that determine is app show the popup activity.*/
    /**
     * Set by popupIsReadyToHide and cleared by popupWasClosed; isPopupClosing reports it for popup
     * controllers only.
     */
    private boolean popupClosing;
    private boolean popupShown = false; /*The flag that determine is the popup banner is shown or not.*/
    public boolean mShouldShowWhenResume; /*The flag that determine is app should show the popup banner when the activity onResume*/
    public boolean mShouldAutoRefresh; /*The flag that determine is banner in auto refresh test in banner activity*/
    public boolean mRootActivityIsFinished = false; /*If this is true. It means that the associated activity is finished.*/

    /**
     * One-shot task; it clears itself after firing so the next startAutoReload call schedules a
     * new one on the same timer.
     */
    private TimerTask autoReloadTask;
    private Timer autoReloadTimer;
    /**
     * -1 means no interval was set and 0 means it was switched off; only a positive value can
     * start auto reload by itself.
     */
    private int autoReloadInterval = -1;
    /**
     * True from the first startAutoReload until stopAutoReload. Once true it keeps re-arming the
     * timer after each show or failure, even without a positive interval.
     */
    private boolean autoRefreshStarted = false;

    /**
     * Both fade values start at -1, and bannerIsReadyToShow applies the fade-out only when both
     * are above zero, so fade-out stays off until the setter gives positive numbers.
     */
    private int fadeoutDelay = -1;
    private int fadeoutDuration = -1;

    /**
     * Defaults to fading out toward the top (set in the main constructor) and is copied to every
     * new banner view in didLorveraBannerViewCreated when not null.
     */
    public LorveraManager.LorveraBannerFadeoutDirection bannerFadeoutPosition;
    /**
     * No default is set, so banner views keep their own fade-in direction unless this is assigned.
     */
    public LorveraManager.LorveraBannerFadeinDirection bannerFadeinPosition;
    public boolean enableFadeinAnimation;

    /*Flag for all elements related to this object has finish life cycle and this object can be recycled*/
    private boolean destroyed = false;

    /*Broadcast Receiver for the action broadcast by video Ad Player*/
    private BroadcastReceiver videoAdsReceiver;/*Handle the mute, click and fullscreen actions broadcast by the video ads popup*/

    private BroadcastReceiver videoPlayerReceiver;/*Handle the mute and close actions broadcast by the video player*/

    /*The prompt Message*/
    public String messagePromptCancel;
    public String messagePromptConfirm;
    public String messagePromptDial;
    public String messagePromptEmail;
    public String messagePromptSMS;
    public String messagePromptiCal;
    public String messagePromptExternal;

    /**
     * Stored so they can be applied both now and later, when a banner view or the shared popup web
     * view client is created after setPromptMessage was called.
     */
    private String promptCancelText;
    private String promptConfirmText;
    private String promptDialText;
    private String promptEmailText;
    private String promptExternalText;

    /*---------------------------------------PUBLIC SETTER------------------------------------------*/

    public static void setDebuggingMode(boolean b) {
        // Static, so the flag affects every controller and every other reader of
        // LorveraConstant.DEBUGGING, not just this instance.
        LorveraConstant.DEBUGGING = b;
    }

    /**
     * Initialization
     *
     * @param bannerType            the type of banner
     * @param activity              the associated activity
     * @param adCode                the associated adCode
     * @param bannerIdentifer       the associated bannerIdentifier
     * @param deviceScreenWidth     the associated deviceScreenWidth
     * @param deviceScreenHeight    the associated deviceScreenHeight
     * @param lorveraControllerListener the associated lorvera Listener to receive all callback.
     */
    public LorveraController(LorveraConstant.LorveraBannerType bannerType, Activity activity, String adCode, String bannerIdentifer, float deviceScreenWidth, float deviceScreenHeight, LorveraControllerListener lorveraControllerListener, boolean landscape, boolean loadAdNow) {
        // Status starts at INIT here and moves to LOADING only when prepareAdRequest actually
        // sends a request.
        this.bannerType = bannerType;
        this.rootActivity = activity;
        this.adCode = adCode;
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_INIT;
        this.lorveraControllerListener = lorveraControllerListener;
        this.appIdString = bannerIdentifer;
        this.mBannerIdentifier = bannerIdentifer;
        // The cast drops the fraction: 320.9f becomes 320. The popup constructors pass the screen
        // size here, and the banner constructor passes the caller's banner size.
        this.bannerWidth = (int) deviceScreenWidth;
        this.bannerHeight = (int) deviceScreenHeight;
        this.landscape = landscape;
        this.bannerFadeoutPosition = LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop;

        // Banner controllers build their view here, before any ad is loaded. lorveraModal is still
        // null at this point, so createLorveraView() throws inside its try block and the view is
        // built through the catch branch.
        if(bannerType.equals(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER)) {
            createLorveraView();
        }

        // All three delegating constructors pass false, so no request starts before they set their
        // extra fields; the caller must call loadAd itself.
        if(loadAdNow) {
            loadAd();
        }
    }

    /**
     * Constructor for Banner
     *
     * @param lorveraControllerListener the associated lorvera Listener to receive all callback.
     * @param activity              the associated activity
     * @param adCode                the associated adCode
     * @param bannerId              the associated bannerIdentifier
     * @param shouldAutoRefresh     the flag that determine is app show auto refresh the banner.
     */
    public LorveraController(LorveraControllerListener lorveraControllerListener, Activity activity, String bannerId, String adCode, float bannerWidth, float bannerHeight, boolean shouldAutoRefresh) {
        // The argument order differs from the main constructor: bannerId and adCode swap places
        // when forwarded, and landscape is always false for banners.
        this(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER, activity, adCode, bannerId, bannerWidth, bannerHeight, lorveraControllerListener, false, false);
        this.mShouldAutoRefresh = shouldAutoRefresh;
    }

    /**
     * Constructor for Popup
     *
     * @param lorveraControllerListener the associated lorvera Listener to receive all callback.
     * @param activity              the associated activity
     * @param adCode                the associated adCode
     * @param bannerId              the associated bannerIdentifier
     */
    public LorveraController(LorveraControllerListener lorveraControllerListener, Activity activity, String bannerId, String adCode, boolean shouldShowWhenResume, boolean shouldAutoRefresh) {
        // Uses the full screen size from LorveraUtil as the popup size; landscape is always false
        // through this constructor.
        this(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP, activity, adCode, bannerId, LorveraUtil.getScreenWidth(activity), LorveraUtil.getScreenHeight(activity), lorveraControllerListener, false, false);
        this.mShouldShowWhenResume = shouldShowWhenResume;
        this.mShouldAutoRefresh = shouldAutoRefresh;
        // With this value handleModalResult builds the popup web view as soon as an ad arrives, so
        // showPopup() has no effect for this controller.
        this.popupDeferred = true;
        this.popupNeedToShow = true;
    }

    /**
     * Constructor for Popup
     *
     * @param lorveraControllerListener the associated lorvera Listener to receive all callback.
     * @param activity              the associated activity
     * @param adCode                the associated adCode
     * @param bannerId              the associated bannerIdentifier
     */
    public LorveraController(LorveraControllerListener lorveraControllerListener, Activity activity, String bannerId, String adCode, boolean shouldShowWhenResume, boolean shouldAutoRefresh, boolean shouldWaitForLoadCall) {
        // Same as the previous popup constructor, except the caller chooses popupDeferred: true
        // builds the popup when the ad arrives, and false waits for showPopup().
        this(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP, activity, adCode, bannerId, LorveraUtil.getScreenWidth(activity), LorveraUtil.getScreenHeight(activity), lorveraControllerListener, false, false);
        this.mShouldShowWhenResume = shouldShowWhenResume;
        this.mShouldAutoRefresh = shouldAutoRefresh;
        this.popupDeferred = shouldWaitForLoadCall;
        this.popupNeedToShow = true;
    }

    public void setLorveraManagerListener(LorveraManagerListener lorveraManagerListener) {
        this.lorveraManagerListener = lorveraManagerListener;
    }

    public LorveraManagerListener getLorveraManagerListener() {
        return lorveraManagerListener;
    }

    /**
     * Return the banner auto refresh Started or not
     *
     * @return A boolean value
     */
    public boolean isAutoRefreshStarted() {
        return autoRefreshStarted;
    }
    public boolean isBannerLoading() {
        // True from a request being sent until the ad is shown, fails or reports no ad; the
        // success path clears it in bannerIsReadyToShow for banners or in showPopupActivity for
        // popups.
        return bannerLoading;
    }
    public void resetIsBannerLoading() {
        // Clears the flag without cancelling any request in flight, so a later callback for that
        // request still runs.
        bannerLoading = false;
    }

    // ~ Set/Get from lorveraManager, helper use
    public Activity getRootActivity() {
        return rootActivity;
    }

    public LorveraModal getLorveraModal() {
        return lorveraModal;
    }

    public void loadAd() {
        // Does nothing new while a modal is cached, because prepareAdRequest requests only when
        // lorveraModal is null.
        prepareAdRequest();
    }

    /**
     * Set the interval of auto reload and stop the running auto reload.
     * Auto reload is scheduled again when the banner is shown or fails to load.
     *
     * @param seconds the interval passed to the auto reload timer
     */
    public void setLorveraBannerAutoReload(int seconds) {
        // Stopping first cancels any pending timer and clears autoRefreshStarted. A new timer is
        // armed only by a later show or load failure, and only when the stored interval is
        // positive. For example, 30 arms on the next show, while 0 or -1 arms nothing.
        this.autoReloadInterval = seconds;
        this.stopAutoReload();
    }

    public void setRootFragment(Object rootFragment) {
        this.rootFragment = rootFragment;
    }

    public Object getRootFragment() {
        return this.rootFragment;
    }

    /**
     * Call stopAutoReload()
     */
    public void stopLorveraBannerAutoReload() {
        // Passing 0 stops the timer and leaves a non-positive interval, so no later show or
        // failure re-arms it until a positive interval is set again.
        this.setLorveraBannerAutoReload(0);
    }

    /**
     * Set the delay settings of auto hide.
     *
     * @param seconds the time interval of hiding
     * @param duration the duration of animation
     */
    public void setLorveraBannerFadeoutDelay(int seconds, int duration) {
        // Values are stored only; they take effect in bannerIsReadyToShow for the next shown
        // banner, and both must be above zero.
        this.fadeoutDelay = seconds;
        this.fadeoutDuration = duration;
    }

    public void setLorveraBannerFadeoutPosition(LorveraManager.LorveraBannerFadeoutDirection fadeoutPosition) {
        this.bannerFadeoutPosition = fadeoutPosition;
    }

    public void setLorveraControllerListener(LorveraControllerListener lorveraControllerListener) {
        this.lorveraControllerListener = lorveraControllerListener;
    }

    public void setPopupActivityActive(boolean popupActivityActive) {
        // While true, didLorveraPopupWebViewCreated drops new popup web views instead of opening
        // another popup activity.
        this.popupActivityActive = popupActivityActive;
    }

    // Prompt Message
    public void setPromptMessage(String cancelText, String confirmText, String dialText, String emailText, String externalText) {
        // Stored first so applyPromptMessage can use them, and so the popup path can apply them
        // again when its web view client is created later.
        this.promptCancelText = cancelText;
        this.promptConfirmText = confirmText;
        this.promptDialText = dialText;
        this.promptEmailText = emailText;
        this.promptExternalText = externalText;

        applyPromptMessage();
    }

    /**
     * To destroy the banner / popup banner
     */
    public void destroy() {
        // Each step runs in order inside one try block, so an exception in an earlier step is
        // logged and skips the later ones, such as unregistering the video ads receiver.
        try {
            // Set before anything else so callbacks arriving afterwards, such as banner or popup
            // view creation and request failures, see it and skip their work.
            destroyed = true;
            stopAutoReload();
            destroyVideoPlayerBroadcastReceiver();
            if (lorveraView != null) {
                lorveraView.destroyBanner();
            }
            unregisterVideoAdsReceiver();
        }
        catch (Exception e) {
            LorveraLogController.debug("Error",e);
        }
    }

    public LorveraConstant.LorveraBannerCampaignType getCampaignType() {
        if (lorveraModal != null && lorveraModal.getType() != null && !lorveraModal.getType().equals("")) {
            // The type string is a 1-based index into the declaration order of
            // LorveraBannerCampaignType: "1" gives values()[0] and "3" gives values()[2]. A
            // non-numeric string throws NumberFormatException and an index past the end throws
            // ArrayIndexOutOfBoundsException.
            return LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.getType()) - 1];
        } else {
            return LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_UNKNOWN;
        }
    }

    /**
     * To show popup banner immediately
     */
    public void showPopup() {
        // Only non-deferred popups build their view here. For deferred popups and for banners, the
        // call has no effect because the view is built when the ad loads.
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && !popupDeferred) {
            createLorveraView();
        }
    }

    /*--------------------------------------- Private Method ------------------------------------------*/

    private void registerVideoAdsReceiver() {
        // The filter covers five actions. LocalBroadcastManager delivers only broadcasts sent in
        // this process through the same manager instance.
        IntentFilter intentFilter = new IntentFilter("mLorveraVideoAdsPlayerMute");
        intentFilter.addAction("mLorveraVideoAdsPlayerUnmute");
        intentFilter.addAction("mLorveraVideoAdsPlayerDidClick");
        intentFilter.addAction("mLorveraVideoAdsPlayerExpandFullscreen");
        intentFilter.addAction("mLorveraVideoAdsPlayerCollapseFullscreen");

        // An existing receiver object is reused. It is registered on every call, so each popup
        // video show adds this filter again for the same receiver.
        if(videoAdsReceiver == null) {
            videoAdsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String actionName = intent.getAction();

                    // Broadcasts without the type extra "video_ads_popup" are ignored, so the same
                    // actions sent for other players do not reach this listener.
                    if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("video_ads_popup")) {
                        if (actionName.equals("mLorveraVideoAdsPlayerMute")) {
                            lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, true);
                        } else if (actionName.equals("mLorveraVideoAdsPlayerUnmute")) {
                            lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, false);
                        } else if(actionName.equals("mLorveraVideoAdsPlayerDidClick")) {
                            String adsUrl = intent.getStringExtra("url");
                            lorveraControllerListener.didClick(LorveraController.this, adsUrl);
                        } else if(actionName.equals("mLorveraVideoAdsPlayerExpandFullscreen")) {
                            lorveraControllerListener.lorveraBannerIsChangeToFullscreenMode(LorveraController.this, true);
                        } else if(actionName.equals("mLorveraVideoAdsPlayerCollapseFullscreen")) {
                            lorveraControllerListener.lorveraBannerIsChangeToFullscreenMode(LorveraController.this, false);
                        }
                    }
                }
            };
        }

        // The application context is used for both register and unregister.
        // LocalBroadcastManager.getInstance then returns the same instance across activities, so
        // unregister finds the receiver.
        LocalBroadcastManager.getInstance(this.rootActivity.getApplicationContext()).registerReceiver(videoAdsReceiver,intentFilter);
    }

    private void unregisterVideoAdsReceiver() {
        // Clearing the field makes the next registerVideoAdsReceiver create a fresh receiver
        // object.
        LocalBroadcastManager.getInstance(this.rootActivity.getApplicationContext()).unregisterReceiver(videoAdsReceiver);
        videoAdsReceiver = null;
    }

    public void createVideoPlayerBroadcastReceiver()
    {
        LorveraLogController.debug("[LorveraController] createVideoPlayerBroadcastReceiver()");

        // Handles mute, unmute and close from the video player; the close action makes the
        // receiver unregister itself.
        IntentFilter intentFilter = new IntentFilter("mLorveraVideoPlayerMute");
        intentFilter.addAction("mLorveraVideoPlayerUnmute");
        intentFilter.addAction("mLorveraVideoPlayerClose");

        if(videoPlayerReceiver == null) {
            videoPlayerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String actionName = intent.getAction();

                    // Uses the same type-extra check as the video ads receiver, so only broadcasts
                    // tagged "video_ads_popup" are acted on.
                    if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("video_ads_popup")) {
                        if (actionName.equals("mLorveraVideoPlayerMute")) {
                            LorveraLogController.debug("[LorveraController] createVideoPlayerBroadcastReceiver(): mute");
                            lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, true);
                        } else if (actionName.equals("mLorveraVideoPlayerUnmute")) {
                            LorveraLogController.debug("[LorveraController] createVideoPlayerBroadcastReceiver(): unmute");
                            lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, false);
                        } else if(actionName.equals("mLorveraVideoPlayerClose")) {
                            // remove the receiver
                            destroyVideoPlayerBroadcastReceiver();
                        }
                    }
                }
            };
        }

        // Like the other receiver, it is registered again on each call with the same object;
        // destroyVideoPlayerBroadcastReceiver removes it and clears the field.
        LocalBroadcastManager.getInstance(this.rootActivity.getApplicationContext()).registerReceiver(videoPlayerReceiver,intentFilter);
    }

    public void destroyVideoPlayerBroadcastReceiver() {
        LorveraLogController.debug("[LorveraController] destroyVideoPlayerBroadcastReceiver()");
        // Called from destroy and from the receiver's own close branch, so it can run more than
        // once for one controller.
        LocalBroadcastManager.getInstance(this.rootActivity.getApplicationContext()).unregisterReceiver(videoPlayerReceiver);
        videoPlayerReceiver = null;
    }

    /**
     * To run the Activity that will be used for ads display.(Popup only)
     */
    private void showPopupActivity() {
        // Three outcomes are possible for a popup. A missing modal or an app in the background
        // reports didLoadFailed and clears the loading and need-to-show flags. Otherwise a popup
        // activity is started. A banner controller matches none of the branches and does nothing
        // here.
        if ( lorveraModal == null && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            LorveraLogController.error("[LorveraController] mLorveraModal is null.");

            if (lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] didLoadFailed, type = PopUp");
                lorveraControllerListener.didLoadFailed(this);
            }
            this.bannerLoading = false;
            this.popupNeedToShow = false;
        }
        else if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && !LorveraManager.getApplicationStats()) { // If popup ads, need to check if app is background mode currently or not
            // Nothing is queued for later in this case. The popup is dropped, and a new load must
            // start before another show is attempted.
            LorveraLogController.error("[LorveraController] application is resign active. Will not display the popup banner");

            if (lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] didLoadFailed, type = PopUp");
                lorveraControllerListener.didLoadFailed(this);
            }
            this.bannerLoading = false;
            this.popupNeedToShow = false;
        }
        else if(lorveraModal != null && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            // willShowBanner is sent before the activity starts, and didShowBanner after
            // startActivity returns, not after the popup is drawn.
            if (lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] willShowBanner, type = PopUp");
                lorveraControllerListener.willShowBanner(this);
            }

            // Uses the same 1-based type index. The video activity is used only when the campaign
            // is video and a non-empty video URL is present; all other cases open
            // LorveraPopupActivity.
            if(LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.getType()) - 1] == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO && lorveraModal.getVideoUrl() != null && !lorveraModal.getVideoUrl().isEmpty()) {
                registerVideoAdsReceiver(); // Register the broadcast receiver before run activity
                // Passing lorveraModal as an extra requires the modal class to be Serializable or
                // Parcelable; the receiving activity gets its own copy through the intent.
                Intent activityIntent = new Intent(rootActivity, LorveraVideoAdsActivity.class);
                activityIntent.putExtra("lorvera_popup_starting_mode_key", 1);
                activityIntent.putExtra("lorvera_popup_ad_code_key", adCode);
                activityIntent.putExtra("lorvera_popup_lorvera_bean_key", lorveraModal);
                activityIntent.putExtra("lorvera_popup_landscape", landscape);
                rootActivity.startActivity(activityIntent);
            } else {
                // Receives the same four extras as the video activity, so both popup activities
                // read the ad code, modal and orientation under the same keys.
                Intent activityIntent = new Intent(rootActivity, LorveraPopupActivity.class);
                activityIntent.putExtra("lorvera_popup_starting_mode_key", 1);
                activityIntent.putExtra("lorvera_popup_ad_code_key", adCode);
                activityIntent.putExtra("lorvera_popup_lorvera_bean_key", lorveraModal);
                activityIntent.putExtra("lorvera_popup_landscape", landscape);
                rootActivity.startActivity(activityIntent);
            }

            // These flags make later didLorveraPopupWebViewCreated calls drop their web view
            // instead of opening another popup.
            popupShown = true;
            popupActivityActive = true;
            bannerLoading = false;

            if (lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] didShowBanner, type = PopUp");
                lorveraControllerListener.didShowBanner(this);
            }
        }
    }

    /**
     * Determine is this is the first popup shown after application launch.
     * Moreover, if the constant : LorveraConstant.showSurveyWhenFirstLaunch is true, it will always return false
     */
    private boolean isFirstPopup() {
        // The preference file "Lorvera" and key "firstPopupShowed" are per app install, so after
        // the first true result, every later controller in the same app gets false.
        if (LorveraConstant.showSurveyWhenFirstLaunch == true) {
            return false;
        }

        // The first call stores the flag with a synchronous commit and returns true; every later
        // call returns false.
        SharedPreferences settings = rootActivity.getSharedPreferences("Lorvera", Context.MODE_PRIVATE);
        boolean firstPopup = settings.getBoolean("firstPopupShowed",false);

        if (!firstPopup) {
            settings.edit().putBoolean("firstPopupShowed",true).commit();
        }

        return !firstPopup; //return true if first popup
    }

    private void applyPromptMessage() {
        // Prompt texts go to the banner view or to the shared popup client, whichever exists. The
        // stored texts are also applied to the popup client in didLorveraPopupWebViewCreated.
        if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && lorveraView != null) {
            lorveraView.setPromptMessage(this.promptCancelText, this.promptConfirmText, this.promptDialText, this.promptEmailText, this.promptExternalText);
        }
        else if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && LorveraPopupWebViewMaker.lorveraPopupWebViewClient != null) {
            LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setPromptMessage(this.promptCancelText, this.promptConfirmText, this.promptDialText, this.promptEmailText, this.promptExternalText);
        }
    }

    /**
     * A null modal or null id counts as no ad. The id is trimmed first, so "0" and " 0 " are both
     * rejected while "12" is accepted.
     */
    private boolean isAdAvailable(LorveraModal lorveraModal) {
        boolean isAvailable = false;

        if (lorveraModal != null) {
            String modalIdString = lorveraModal.getId();
            if (modalIdString != null) {
                isAvailable =  (!modalIdString.trim().equals("0")); //ad id is not zero.
            }
        }

        return isAvailable;
    }

    private void prepareAdRequest() {
        // Banner views shrink to height 1 here, before the request, so an old ad is not left
        // visible at full size while the new one loads.
        LorveraLogController.debug("[LorveraController] getLorveraBeanFromServer() lorveraModal = [" + lorveraModal + "]");


        if( bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && lorveraView != null) {
            ((LorveraBannerView) lorveraView).setBannerHeight(1);
        }

        // A cached modal means nothing is requested. Callers that want a new ad (reloadBanner, the
        // popup branch of refreshBanner) clear lorveraModal first.
        this.bannerLoading = (lorveraModal == null);

        // Status becomes LOADING only when a request is really sent. With a cached modal, the
        // status and flags stay as they were and nothing is called back.
        if (bannerLoading) {
            this.bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADING;

            try {
                // The getter answers through didAdvertisingIdReceived on this controller, which
                // then sends the network request.
                LorveraAdvertisingIdGetter.getInstance(rootActivity).getAdvertisingId(this);
            }
            catch (Exception ex) {
                LorveraLogController.error("[LorveraController] getLorveraBeanFromServer()",ex);
                // A failure to start the id lookup stops any running auto reload, so the timer
                // does not keep firing requests that cannot start.
                stopAutoReload();
            }
        }
    }

    private void createLorveraView() {
        // Banners go through LorveraBannerWebViewMaker and popups through
        // LorveraPopupWebViewMaker. Any other banner type builds nothing.
        if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            try {
                // Any parse or index error here, including a null modal, jumps to the catch
                // branch, which builds the view the same way without setting campaignType.
                LorveraConstant.LorveraBannerCampaignType type = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.getType()) - 1];
                this.campaignType = type;

                if(lorveraView != null) {
                    lorveraView.getBannerLayout().removeAllViewsInLayout();
                }

                // A missing or finishing activity reports a load failure instead of building a
                // view; webViewLoadFailed may also re-arm auto reload for banners.
                if(rootActivity == null || rootActivity.isFinishing() ) {
                    webViewLoadFailed();
                }
                else {
                    // Each campaign type branch below makes the same maker call; the type is
                    // recorded only in campaignType for later use in the browser intent.
                    if (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
                        if(lorveraView != null) {
                            // When a view already exists, the maker gets it and the result is
                            // passed straight to didLorveraBannerViewCreated. When lorveraView is
                            // null, the new view is only stored here.
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                            didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                        }
                        else {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                        }
                    } else if (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML) {
                        if(lorveraView != null) {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                            didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                        }
                        else {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                        }
                    } else if (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
                        if(lorveraView != null) {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                            didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                        }
                        else {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                        }
                    } else if (type == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                        if(lorveraView != null) {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                            didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                        }
                        else {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                        }
                    }
                    else {
                        if(lorveraView != null) {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                            didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                        }
                        else {
                            lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                        }
                    }
                }
            } catch (Exception e) {
                // Same two cases as the main path: an existing view is rebuilt and sent to
                // didLorveraBannerViewCreated, while a first view is only stored.
                if(lorveraView != null) {
                    lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);

                    didLorveraBannerViewCreated((LorveraBannerView)lorveraView);
                }
                else {
                    lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this);
                }
            }
        }
        else if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            // The controller is passed three times, as owner and as both callbacks, so the popup
            // web view reports creation and errors back to didLorveraPopupWebViewCreated and
            // onLorveraPopupWebViewError.
            LorveraPopupWebViewMaker.createPopupWebView(this, this.rootActivity, this.adCode, this.lorveraModal, this.bannerWidth, this.bannerHeight, this, this, this.landscape);
        }
    }

    private void startAutoReload() {
        // The timer and task are created lazily and kept. A task already pending is not replaced,
        // so repeated calls before it fires schedule nothing new.
        if (autoReloadTimer == null)    autoReloadTimer = new Timer("mAutoReloadTimer");
        if (autoReloadTask == null) {
            autoReloadTask = new TimerTask() {
                @Override
                public void run() {
                    // The task checks the flag when it fires, so a stop that happens after
                    // scheduling but before the task runs prevents the refresh. refreshBanner then
                    // runs on the timer thread, not the UI thread.
                    if(autoRefreshStarted){
                        refreshBanner();
                        autoReloadTask = null;
                    }
                }
            };
            // Timer.schedule takes its delay in milliseconds and runs the task once; the stored
            // interval is passed as that delay unchanged.
            autoReloadTimer.schedule(autoReloadTask, autoReloadInterval);
        }

        // Set even when a task was already pending, so from here on the show and failure paths
        // keep re-arming the timer.
        autoRefreshStarted = true;
    }

    private void stopAutoReloadTimer() {
        // Cancels only the timer objects; autoRefreshStarted is left unchanged, so a later show or
        // failure can arm a new timer.
        if (autoReloadTask != null) {
            autoReloadTask.cancel();
            autoReloadTask = null;
        }

        if (autoReloadTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
            // startAutoReload creates a new one.
            autoReloadTimer.cancel();
            autoReloadTimer.purge();
            autoReloadTimer = null;
        }
    }

    private void stopAutoReload() {
        // Clearing autoRefreshStarted as well means only a positive interval can start reloading
        // again.
        stopAutoReloadTimer();
        autoRefreshStarted = false;
    }

    private void reloadBanner() {
        LorveraLogController.debug("[LorveraController] reload() banner :"+this);

        // Dropping the cached modal forces prepareAdRequest to send a new request; for popups,
        // this method only clears the modal.
        this.lorveraModal = null;

        // prepareAdRequest touches the banner view, so it is posted to the UI thread; reloadBanner
        // may be reached from the auto reload timer thread.
        if( this.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareAdRequest();
                }
            });
        }
    }

    /*------------------------------------LorveraAdvertisingIdGetter Callback------------------------------------*/
    @Override
    public void didAdvertisingIdReceived(final LorveraAdvertisingIdGetter advertisingIdGetter) {
        // Each callback starts a new thread for the network request, so requestLorveraModal and
        // its listener setup run off the thread that delivered the id.
        LorveraLogController.debug("[LorveraController] didAdvertisingIdReceived");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests coming from the settings API type are ignored, so only an ad lookup
                    // leads to an ad request.
                    if (advertisingIdGetter.apiType != LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_SETTINGS) {
                        requestLorveraModal(advertisingIdGetter.getAdvertisingId(), advertisingIdGetter.getAdvertisingIdStatus());
                    }
                } catch (Exception e) {
                    LorveraLogController.error("[LorveraController] didAdvertisingIdReceived()",e);
                }
            }
        }).start();
    }

    private void requestLorveraModal(String deviceId, boolean deviceIdStatus) {
        // Marks that a request went out before it completes; hideBanner and the
        // refreshBanner(String) gate rely on this flag.
        refreshed = true;
        LorveraLogController.debug("getLorveraModal( " + deviceId + " , " + deviceIdStatus + " ) start network request", this);
        // Location comes from static LorveraManager values at request time, so all controllers
        // send whatever location was last stored there.
        LorveraNetworkManager.getInstance(rootActivity.getApplicationContext()).getLorveraModal(mBannerIdentifier, adCode,
                this.bannerWidth, deviceId, deviceIdStatus, LorveraManager.getmLatitude(), LorveraManager.getmLongitude(), new LorveraNetworkManagerListener() {
                    @Override
                    public void onSuccess(LorveraModal modal) {
                        // A null modal, null id or an id of exactly "0" is treated as no ad. An id
                        // such as " 0 " passes here but fails isAdAvailable later, which trims it
                        // first.
                        if (modal != null && modal.getId() != null && !modal.getId().equals("0")) {
                            lorveraModal = modal;
                            handleModalResult();
                            LorveraLogController.debug("did load LorveraModal :" + modal, LorveraController.this);
                        } else {
                            if (lorveraControllerListener != null) {
                                LorveraLogController.debug("Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode, LorveraController.this);
                                lorveraControllerListener.openNoAdCallback(LorveraController.this);
                            }
                            bannerLoading = false;
                            popupNeedToShow = false;
                            // No ad and request errors share this logic: report openNoAdCallback,
                            // clear the loading flags, and for banners still alive keep auto
                            // reload going when an interval is set or it is already running.
                            if (!destroyed && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && (autoReloadInterval > 0 || autoRefreshStarted)) {
                                startAutoReload();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A network error is reported to the listener as no ad, not as a load
                        // failure.
                        if (lorveraControllerListener != null) {
                            LorveraLogController.debug("Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode, LorveraController.this);
                            lorveraControllerListener.openNoAdCallback(LorveraController.this);
                        }
                        bannerLoading = false;
                        popupNeedToShow = false;
                        if (!destroyed && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && (autoReloadInterval > 0 || autoRefreshStarted)) {
                            startAutoReload();
                        }
                    }
                });
    }

    private void handleModalResult() {
        // Splits the result: an available ad is shown on the UI thread, unless the activity is
        // finishing. An unavailable ad is handled only when mShouldAutoRefresh is true.
        boolean shouldShowBanner = false;
        shouldShowBanner = isAdAvailable(lorveraModal);

        LorveraLogController.debug("[LorveraController] getLorveraBeanFromServer() showBanner = [" + shouldShowBanner + "], activity = [" + rootActivity + "]");

        if (rootActivity != null) {
            if (shouldShowBanner) {
                LorveraLogController.info("[LorveraController] requestAd: adCode = [" + adCode + "], ID = [" + lorveraModal.getId() + "], activity.isFinishing() = " + rootActivity.isFinishing());

                // A finishing activity gets no callback here, and the modal stays cached for the
                // next prepareAdRequest.
                if (!rootActivity.isFinishing()) {
                    rootActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Popups get didLoadBanner as soon as the ad data arrives. Banners get
                            // it later in didLorveraBannerViewCreated, once their view exists.
                            if (lorveraControllerListener != null && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
                                LorveraLogController.debug("[LorveraController] didLoadBanner, type = PopUp");
                                lorveraControllerListener.didLoadBanner(LorveraController.this);
                            }

                            // Banners and deferred popups build their view now. Non-deferred
                            // popups wait for showPopup(), which then uses the modal stored here.
                            if (bannerType != LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP || popupDeferred) {
                                if( lorveraView != null) {
                                    if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
                                        lorveraView.prepareLoadCampaign();
                                    }

                                    // Clears the old content and any pending fade-out before the
                                    // rebuild, so the previous ad cannot fade or stay visible over
                                    // the new one.
                                    lorveraView.removeAllViews();
                                    lorveraView.stopFadeOutDelay();
                                }

                                createLorveraView();
                            }
                        }
                    });
                }
            } else if(mShouldAutoRefresh == true) {
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Status becomes LOADED even though no ad is shown, and the banner view is
                        // emptied before the no-ad callback.
                        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED;

                        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) { // when no ad;
                            lorveraView.removeAllViews();
                            if( lorveraView.getClass().equals(LorveraBannerView.class)) {
                                ((LorveraBannerView) lorveraView).stopFadeOutDelay();
                            }
                        }

                        if (lorveraControllerListener != null) {
                            LorveraLogController.debug("[LorveraController] Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                            lorveraControllerListener.openNoAdCallback(LorveraController.this);
                        }
                        bannerLoading = false;
                        popupNeedToShow = false;

                        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
                            // The condition equals interval > 0 or already running. For example,
                            // an interval of 30 that is not yet running starts it, and an interval
                            // of -1 while running keeps it going.
                            if((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted) {
                                startAutoReload();
                            }
                        }
                    }
                });
            }
        }
    }

    /*---------------------------------------LorveraPopupWebViewClientCallback------------------------------------*/

    @Override
    public void didLorveraPopupWebViewCreated() {
        // A popup web view finished after destroy(), or while a popup activity is already up, is
        // dropped. Keeping the popup state of a shown popup keeps a second popup activity from starting.
        if (destroyed || popupActivityActive || popupShown) {
            LorveraLogController.debug("didLorveraPopupWebViewCreated(): isDestroy " + destroyed + " isPopupActivityActive " + popupActivityActive + " isPopupActivityShown " + popupShown, this);
            // After destroy, the popup flags are reset and the video ads receiver is unregistered
            // through popupWasClosed.
            if (destroyed) {
                popupWasClosed();//making sure the popuphandler is hiding
            }
        }
        else {
            // The popup client is a static field on LorveraPopupWebViewMaker, shared by all
            // controllers. This controller attaches itself and its prompt texts to the client
            // before showing.
            this.campaignType = LorveraPopupWebViewMaker.lorveraPopupWebViewClient.getCampaignType();
            LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setPromptMessage(promptCancelText, promptConfirmText, promptDialText, promptEmailText, promptExternalText);
            LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setLorveraController(this);
            showPopupActivity();
        }
    }

    @Override
    public void onLorveraPopupWebViewError() {
        // Reports failure and clears the popup flags; no auto reload is started for popups here.
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("Banner: onLorveraPopupWebViewError()..." + adCode, this);
            lorveraControllerListener.didLoadFailed(this);
        }
        this.bannerLoading = false;
        this.popupNeedToShow = false;
    }

    /*------------------------------------LorveraBannerWebViewClientCallback------------------*/

    @Override
    public void didLorveraBannerViewCreated(LorveraBannerView banner) {
       // A view that finishes after destroy() is neither attached nor loaded, and no listener
       // callback is sent.
       if(destroyed)    return;

        // The old view is detached from its parent before the field is replaced, so both ads are
        // never in the layout at the same time.
        if(this.lorveraView != null) { // remove the old one from parent
            ViewGroup parent = (ViewGroup)this.lorveraView.getParent();
            if(parent != null) { // remove from parent when it is not null
                parent.removeView(this.lorveraView);
            }
        }

        // Fade settings and the listener are copied onto each new view, because they are kept on
        // the controller and a rebuilt view starts without them.
        banner.enableFadeInAnimation = this.enableFadeinAnimation;
        banner.setLorveraControllerListener(lorveraControllerListener);

        if(this.bannerFadeoutPosition != null) {
            banner.setBannerFadeOutDirection(this.bannerFadeoutPosition);
        }

        if(this.bannerFadeinPosition != null) {
            banner.setBannerFadeInDirection(this.bannerFadeinPosition);
        }

        // The campaign type is taken from the view, which overrides the value createLorveraView
        // parsed; the browser intent later sends this value.
        this.campaignType = banner.bannerCampaignType;

        this.lorveraView = banner;
        banner.setLorveraController(this);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didLoadBanner, type = Banner");
            lorveraControllerListener.didLoadBanner(LorveraController.this);
        }

        ((LorveraBannerView) lorveraView).setBannerHeight(1);

        // The view keeps height 1 while content loads. bannerWebViewDidPageFinished later calls
        // resizeBanner or starts the fade-in.
        lorveraView.loadContent();
    }

    @Override
    public void createLorveraBrowserActivity(String url) {
        // The browser activity gets this controller and listener through static setters before it
        // starts, so the latest banner to open a browser is the one it holds.
        LorveraBrowserActivity.setLorveraController(this);
        LorveraBrowserActivity.setLorveraControllerListener(this.lorveraControllerListener);

        // Handle for new inapp mode
        for (String postfix : LorveraConstant.INAPP_BROWSER_PREFIX_LIST) {
            // Only the first matching entry in list order is stripped, then the loop ends; a URL
            // matching no entry is opened as given.
            if (url.startsWith(postfix)) {
                url = url.replace(postfix, "");
                LorveraLogController.debug("match inapp postfix, resultUrl = ["+url+"]", this);
                break;
            }
        }

        LorveraLogController.debug("[LorveraController] Start Create Lorvera Browser. URL = " + url);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] call willShowInAppBrowser");
            lorveraControllerListener.willShowInAppBrowser(this, url);
        }

        // Banner type, campaign type, ad code and orientation go with the URL, so the browser can
        // tell what kind of ad opened it.
        Intent intent = new Intent(rootActivity, LorveraBrowserActivity.class);
        intent.putExtra("lorveraBannerType", this.bannerType);
        intent.putExtra("lorveraCampaignType", this.campaignType);
        intent.putExtra("lorvera_popup_ad_code_key", this.adCode);
        intent.putExtra("lorvera_popup_landscape", this.landscape);

        intent.putExtra("lorveraBrowserLoadUrl", url);
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_SINGLE_TOP are combined, so an existing browser
        // activity at the top gets the intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        rootActivity.startActivity(intent);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] call didStartInAppBrowser");
            lorveraControllerListener.didShowInAppBrowser(this, url);
        }

        // The stored interval is kept, so the next show or failure arms the timer again when the
        // interval is positive.
        stopAutoReload();
    }

    @Override
    public void openInternalCallBack(String externalUrl) {
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] openInternalCallBack url : " + externalUrl);
            // No activity is started for internal links; the URL is only passed to the listener.
            lorveraControllerListener.openInAppCallback(this, externalUrl);
        }
    }

    @Override
    public void webViewLoadFailed() {
        // hideBanner runs only when a listener is set; it also does nothing unless this is a
        // banner that has sent a request.
        if (lorveraControllerListener != null) {
            hideBanner();
            LorveraLogController.debug("[LorveraController] didLoadFailed");
            lorveraControllerListener.didLoadFailed(LorveraController.this);
        }

        this.bannerLoading = false;
        this.popupNeedToShow = false;

        // Same re-arm rule as bannerIsReadyToShow, so failed banners keep retrying while an
        // interval is set or reload is running.
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            if((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted) {
                startAutoReload();
            }
        }
    }

    @Override
    public void webViewDidClick() {
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didClick");
            // The reported URL is the modal's URL, not the URL the web view was following.
            lorveraControllerListener.didClick(LorveraController.this, lorveraModal.getUrl());
        }
    }

    @Override
    public void bannerWebViewDidPageFinished() {
        if( lorveraView == null) return;

        // Marked shown before willShowBanner, so the listener sees the view as shown during that
        // callback.
        lorveraView.setBannerShown(true);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] willShowBanner, type = Banner");
            lorveraControllerListener.willShowBanner( LorveraController.this);
        }

        // Without fade-in, the banner is resized and finished here. With fade-in, this method does
        // not call bannerIsReadyToShow, so didShowBanner and auto reload wait for a separate call
        // to it.
        if(!enableFadeinAnimation) {
            lorveraView.resizeBanner();
            bannerIsReadyToShow();
        }
        else {
            lorveraView.setFadeInAnimation();
        }
    }

    public void bannerIsReadyToShow() {
        // Completes a banner show: clears loading, notifies didShowBanner, requests focus, applies
        // fade-out and arms auto reload.
        this.bannerLoading = false;

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didShowBanner, type = Banner");
            lorveraControllerListener.didShowBanner(LorveraController.this);
        }

        lorveraView.requestFocus();
        lorveraView.setFocusable(true);

        // Fade-out is applied only when both values are positive, so the -1 defaults and a 0 from
        // the setter both leave it off.
        if (fadeoutDelay > 0 && fadeoutDuration > 0) {
            lorveraView.setFadeOutDelay(fadeoutDelay, fadeoutDuration);
        }

        // Equivalent to interval > 0 or already running. With an interval of 30 and no timer yet,
        // this starts the first cycle; each later show re-arms it while running.
        if((autoReloadInterval > 0 && !autoRefreshStarted) || autoRefreshStarted) {
            startAutoReload();
        }
    }

    public void hideBanner() {
        // Hides only banners that have sent a request since the last hide or manualRefresh; any
        // other call is ignored without a callback.
        if( bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && refreshed == true) {
            LorveraLogController.debug("[LorveraController] hideBanner() - "+mBannerIdentifier);

            if (lorveraView != null && rootActivity != null) {
                // willHideBanner and the removal are posted as two UI tasks in that order, while
                // the flags below change at once on the calling thread.
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (lorveraControllerListener != null) {
                            lorveraControllerListener.willHideBanner( LorveraController.this);
                        }
                    }
                });

                // Both the timer and autoRefreshStarted are cleared, so hiding also ends auto
                // reload until a positive interval re-arms it on a later show.
                stopAutoReload();

                this.refreshed = false;
                this.bannerLoading = false;

                // The view is destroyed and detached on the UI thread, then didHideBanner follows
                // in the same task.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraView.destroyBanner();
                        ViewGroup vg = (ViewGroup) lorveraView.getParent();
                        if( vg != null) {
                            vg.removeView(lorveraView);
                        }

                        if (lorveraControllerListener != null) {
                            lorveraControllerListener.didHideBanner(LorveraController.this);
                        }
                    }
                });
            }
        }
    }

    /*---------------------------------------- Public for Lorvera Manager ----------------------------------------*/

    /**
     * Return popupNeedToShow
     *
     * @return A boolean value
     */
    public boolean isPopupNeedToShow() {
        // Banner controllers always return false from these three queries, whatever their popup
        // flags hold.
        return (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && popupNeedToShow);
    }
    public boolean isPopupClosing() {
        return (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && popupClosing);
    }
    public boolean isPopupShowing() {
        return (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && popupShown);
    }

    /**
     * Refresh the banner manually without auto check with adcode.
     * adcode will use previous settings.
     *
     * @param adCode the associated adCode
     */
    public void refreshBanner(String adCode) {
        // Allowed only for banners, and only while refreshed is false or auto reload is running.
        // For example, after a first load without auto reload, refreshed is true and the call just
        // logs an error until manualRefresh or hideBanner clears it.
        if( bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && (refreshed == false || autoRefreshStarted) ) {
            if(lorveraView != null) {
                // A null adCode keeps the current one; refreshBanner() passes null for this
                // reason.
                if (adCode != null) this.adCode = adCode;

                LorveraLogController.debug("[LorveraController] refreshBanner() Banner object :" + this + " Adcode :" + this.adCode);

                // Destroy and detach are posted to the UI thread; reloadBanner then posts its own
                // request task, which runs after this one.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraView.destroyBanner();
                        ViewGroup vg = (ViewGroup) lorveraView.getParent();
                        if( vg != null) {
                            vg.removeView(lorveraView);
                        }
                    }
                });
            }

            // Runs even when no view exists yet, so a banner without a view still sends a new
            // request.
            reloadBanner();
        }
        else {
            LorveraLogController.error("[LorveraController] refreshBanner(adCode): mIsRefreshed: " + this.refreshed);
        }
    }

    /**
     * Refresh the banner.
     */
    public void refreshBanner() {
        // During auto reload, the refresh runs only while LorveraManager reports rootActivity's
        // class as the current activity; a match by class name is enough.
        if(autoRefreshStarted) { // check the activity to see show auto reload correct or not
            String activeCls = LorveraManager.getCurrentActivityClass();

            if( !activeCls.equals(rootActivity.getClass().getName())) {
                LorveraLogController.debug("[LorveraController] The activity is not correct. Cancel auto reload.");
                // Only the timer is cancelled and autoRefreshStarted stays true, so when this
                // activity shows a banner or fails again, the timer is re-armed.
                stopAutoReloadTimer();
                return;
            }
        }

        if( bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            LorveraLogController.debug("[LorveraController] refreshBanner() --> refreshBanner(null)");
            refreshBanner(null);
        }
        else if(bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            // Popups clear their cached modal and request again at once on the calling thread, and
            // are marked as needing to show.
            this.popupNeedToShow = true;
            this.lorveraModal = null;
            prepareAdRequest();
        }
        else {
            LorveraLogController.error("[LorveraController] banner type is undefined.");
        }
    }

    public void setBannerRootActivityIsFinished(Boolean rootActivityIsFinished) {
        this.mRootActivityIsFinished = rootActivityIsFinished;
    }

    /**
     * Call when the popupHandle is ready to be hidden
     *
     **/
    public void popupIsReadyToHide() {
        // Only the flag is set; popupWasClosed is what clears it along with the other popup flags.
        popupClosing = true;
    }

    public void popupWasClosed() {
        // Clearing all four popup flags lets the next didLorveraPopupWebViewCreated open a popup
        // activity again.
        this.popupActivityActive = false;
        this.popupShown = false;
        this.popupNeedToShow = false;
        this.popupClosing = false;

        // The receiver is registered only for video popups, yet it is unregistered on every close.
        unregisterVideoAdsReceiver();
    }

    public void updatebannerPosition() {
        this.lorveraView.getVideoView().bannerPositionUpdate();
    }

    public void setPopupNeedToShown(boolean popupNeedToShown) {
        LorveraLogController.verbose("[LorveraController] setPopupNeedToShown(" + popupNeedToShown + ")");
        // Overrides the flag that loads, failures and closes set; isPopupNeedToShow still reports
        // it only for popup controllers.
        this.popupNeedToShow = popupNeedToShown;

    }

    public void bannerLoaded() {
        this.bannerLoading = false;
    }

    public void manualRefresh() {
        // Clearing refreshed reopens the refreshBanner(String) gate for a banner that has already
        // loaded without auto reload.
        refreshed = false;
        bannerLoading = false;
    }
}
