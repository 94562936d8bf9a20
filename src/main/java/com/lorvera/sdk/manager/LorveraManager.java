/*
 * Coordinates every banner and popup ad controller in the app through one lazily created instance
 * that is reached only through static methods. The start method sets the application context and
 * launch activity, clears old controllers, requests the advertising id, reads the stored settings
 * and registers a local broadcast receiver. The advertising-id callback fetches remote settings,
 * which are stored in SharedPreferences and read again. Controllers report their lifecycle through
 * controllerListener, which keeps the launch-popup flags up to date and forwards each event to
 * that controller's own LorveraManagerListener. Broadcasts and the notify methods set shared flags
 * for app activity, the in-app browser, the video player and the overlay view, and createBanner,
 * refreshBanner, reloadBanners and the blocking queries check those flags before they load
 * anything. When settings enable location, a timer keeps refreshing the stored latitude and
 * longitude.
 */
package com.lorvera.sdk.manager;

import static com.lorvera.sdk.utilities.LorveraLogController.debug;
import static com.lorvera.sdk.utilities.LorveraLogController.error;
import static com.lorvera.sdk.utilities.LorveraLogController.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.setting.LorveraSettings;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraVideoView;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManager;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManagerListener;
import com.lorvera.sdk.utilities.LorveraAdvertisingIdGetter;
import com.lorvera.sdk.utilities.LorveraAdvertisingIdGetterCallback;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraGPSTracker;
import com.lorvera.sdk.utilities.LorveraUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the advertising-id callback so fetchAdvertisingId can pass this instance to the
 * getter and later receive didAdvertisingIdReceived, which starts the settings download.
 */
public class LorveraManager implements LorveraAdvertisingIdGetterCallback {
    /**
     * Keys for set(key, value, sender). Each key picks which field or setter of the matching
     * banner controller receives the value, and the value has to match the type that set casts it
     * to.
     */
    public static final String LorveraBannerSetAutoRefreshDelay = "kLorveraBannerSetAutoRefreshDelay";
    public static final String LorveraBannerSetFadeinDirection = "kLorveraBannerSetFadeinDirection";
    public static final String LorveraBannerSetFadeoutDelay = "kLorveraBannerSetFadeoutDelay";
    public static final String LorveraBannerSetFadeoutDirection = "kLorveraBannerSetFadeoutDirection";
    public static final String LorveraBannerSetEnableFadeinAnimation = "kLorveraBannerSetEnableFadeinAnimation";
    public static final String LorveraBannerSetExternalMessagePrompt = "kLorveraBannerSetExternalMessagePrompt";
    public static final String LorveraBannerSetDialMessagePrompt = "kLorveraBannerSetDialMessagePrompt";
    public static final String LorveraBannerSetSMSMessagePrompt = "kLorveraBannerSetSMSMessagePrompt";
    public static final String LorveraBannerSetEmailMessagePrompt = "kLorveraBannerSetEmailMessagePrompt";
    public static final String LorveraBannerSetiCalMessagePrompt = "kLorveraBannerSetiCalMessagePrompt";
    public static final String LorveraBannerSetMessageConfirmPrompt = "kLorveraBannerSetMessageConfirmPrompt";
    public static final String LorveraBannerSetMessageCancelPrompt = "kLorveraBannerSetMessageCancelPrompt";
    public static final String LorveraVideoPlayerMuteNotification = "mLorveraVideoPlayerMuteNotification";
    public static final String LorveraVideoPlayerUnmuteNotification = "mLorveraVideoPlayerUnmuteNotification";
    public static final String LorveraVideoPlayerBannerPositionNotification = "mLorveraVideoPlayerBannerPositionNotification";
    public static final String LorveraVideoPlayerExpandFullscreenNotification = "mLorveraVideoPlayerExpandFullscreenNotification";
    public static final String LorveraVideoPlayerCollapseFullscreenNotification = "mLorveraVideoPlayerCollapseFullscreenNotification";
    /**
     * Used when no settings are stored or the stored geoTimeout is 0. startLocationTimer
     * multiplies it by 1000, so 600 gives a 600000 ms (ten minute) period between location
     * refreshes.
     */
    private static final int DEFAULT_GEO_TIMEOUT_SECONDS = 600; // in seconds
    /**
     * Created on the first getInstance call and kept for the life of the process. All static entry
     * points work on this one object.
     */
    private static LorveraManager instance = null;
    /**
     * Effective logging switch, computed by setDebug as the remote flag OR the local flag, so
     * either source alone can turn logging on.
     */
    public static boolean debug;
    /**
     * Set from the settings' debugMode by readSettings, and combined with localDebug each time
     * setDebug runs.
     */
    private static boolean remoteDebugMode = false;
    /**
     * Static, like the receiver itself, so registerReceivers can skip a second registration. reset
     * clears it so that the next start registers again.
     */
    private static boolean receiversRegistered = false;
    /**
     * Kept so reset can unregister the exact receiver object from LocalBroadcastManager before
     * start registers a new one.
     */
    private static BroadcastReceiver receiver = null;
    /**
     * Last value the host passed to setDebug. readSettings replays it after it changes
     * remoteDebugMode.
     */
    private static boolean localDebug = false;
    /**
     * Call counter for updateBannerPosition. The real position update runs only on every tenth
     * call.
     */
    private int bannerUpdateCount = 0;
    private Activity launchActivity;
    private Context appContext;
    /**
     * False after the app resigns active and true after it becomes active again.
     * onApplicationBecomeActive uses a false value to decide that a resume popup should be
     * reloaded, and getApplicationStats exposes it to the didLoadFailed handler.
     */
    private boolean appWasActive = false;
    /**
     * Set from the settings' launchAppPopup while the launch popup has not been hidden. While it
     * is true, createBanner creates new banner controllers without requesting an ad.
     */
    private boolean isWaitingForLaunchPopup;
    /**
     * True between didShowBanner and didHideBanner of the launch popup. While it is set,
     * createPopup will not reuse the launch controller and onApplicationBecomeActive will not
     * reload it.
     */
    private boolean isLaunchPopupShown = false;
    /**
     * Set once the launch popup is hidden, fails or has no ad. readSettings then stops turning
     * isWaitingForLaunchPopup back on, and willShowBanner of the launch popup clears it again.
     */
    private boolean isPopupHiddenOnResume = false;
    /**
     * One-shot flag from skipComingPopupResume. The next onApplicationBecomeActive skips the
     * resume popup reload and then clears it.
     */
    private boolean skipPopupOnResume = false;
    /**
     * When the settings' isAffiliateHandleRefreshBanner is 1, createBanner and refreshBanner
     * refresh banners even if a popup is pending, and reloadBanners does nothing.
     */
    private boolean isAffiliateHandlingRefresh;
    /**
     * Settings flag. readSettings and onApplicationBecomeActive start the location timer only
     * while it is true.
     */
    private boolean isLocationEnabled;
    /**
     * Period of the location timer in seconds, filled by readSettings from the settings or the
     * default.
     */
    private int geoTimeoutSeconds;
    /**
     * Volatile because refreshLocation writes these on the Timer thread while getmLatitude and
     * getmLongitude read them on other threads. Both stay 0.0 until a fix is obtained.
     */
    private volatile double latitude = 0.0;
    private volatile double longitude = 0.0;
    /**
     * Null whenever no location timer is running. startLocationTimer and readSettings use that as
     * the test for starting one.
     */
    private Timer locationTimer;

    /**
     * Newest first, since createBanner inserts at index 0.
     */
    private ArrayList<LorveraController> bannerControllers = new ArrayList<>();
    /**
     * Popup controllers in creation order. A launch popup is a popup-type controller whose
     * mShouldShowWhenResume is set.
     */
    private ArrayList<LorveraController> popupControllers = new ArrayList<>();

    /**
     * Shared by every controller created here. Each callback first calls the base implementation,
     * then updates manager state where needed, then forwards to the sender's
     * LorveraManagerListener with the sender's view.
     */
    private LorveraControllerListener controllerListener = new LorveraControllerListener() {
        @Override
        public void didLoadBanner(LorveraController sender) {
            super.didLoadBanner(sender);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().didLoadBanner(sender.lorveraView);
            }
        }

        @Override
        public void willShowBanner(LorveraController sender) {
            super.willShowBanner(sender);
            if (sender != null) {
                // Only the launch popup affects manager state here. Showing it again clears
                // isPopupHiddenOnResume, so later settings reads may set isWaitingForLaunchPopup
                // again.
                if (sender.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && sender.mShouldShowWhenResume) {
                    isPopupHiddenOnResume = false;
                }
                if (sender.getLorveraManagerListener() !=  null) {
                    sender.getLorveraManagerListener().willShowBanner(sender.lorveraView);
                }
            }
        }

        @Override
        public void didShowBanner(LorveraController sender) {
            super.didShowBanner(sender);
            // createPopup and onApplicationBecomeActive read this flag to avoid calling the launch
            // popup while it is already on screen.
            if (sender.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && sender.mShouldShowWhenResume) {
                isLaunchPopupShown = true;
            }
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().didShowBanner(sender.lorveraView);
            }
        }

        @Override
        public void willHideBanner(LorveraController sender) {
            super.willHideBanner(sender);
            if (sender != null && sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().willHideBanner(sender.lorveraView);
            }
        }

        @Override
        public void didHideBanner(LorveraController sender) {
            super.didHideBanner(sender);
            if (sender != null) {
                if (sender.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && sender.mShouldShowWhenResume) {
                    isLaunchPopupShown = false;
                    isWaitingForLaunchPopup = false;
                    // Marking the launch popup hidden stops readSettings from setting
                    // isWaitingForLaunchPopup again on later settings reads.
                    isPopupHiddenOnResume = true;
                }
                if (sender.getLorveraManagerListener() !=  null) {
                    sender.getLorveraManagerListener().didHideBanner(sender.lorveraView);
                }
            }
        }

        @Override
        public void openNoAdCallback(LorveraController sender) {
            super.openNoAdCallback(sender);
            if (sender != null) {
                // With no ad to show, the launch popup clears its need-to-show state, so
                // hasPopupNeedToShow can turn false. reloadBanners then loads the banners that
                // were held back while the popup was pending.
                if (sender.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && sender.mShouldShowWhenResume) {
                    isLaunchPopupShown = false;
                    isWaitingForLaunchPopup = false;
                    isPopupHiddenOnResume = true;
                    sender.setPopupNeedToShown(false);
                    reloadBanners();
                }
                if (sender.getLorveraManagerListener() !=  null) {
                    sender.getLorveraManagerListener().openNoAdCallback(sender.lorveraView);
                }
            }
        }

        @Override
        public void didLoadFailed(LorveraController sender) {
            super.didLoadFailed(sender);
            if (sender != null) {
                if (sender.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && sender.mShouldShowWhenResume) {
                    isLaunchPopupShown = false;
                    isWaitingForLaunchPopup = false;
                    isPopupHiddenOnResume = true;
                    sender.setPopupNeedToShown(false);
                    // Banners are reloaded only if the app has become active since it last
                    // resigned, so a failure that arrives in the background does not start banner
                    // loads.
                    if (getApplicationStats()) {
                        reloadBanners();
                    }
                    else {
                        debug("didLoadFailed: mIsAppActive " + isAppActive, this);
                    }
                }
                if (sender.getLorveraManagerListener() != null) {
                    sender.getLorveraManagerListener().didLoadFailed(sender.lorveraView);
                }
            }
        }

        @Override
        public void didClick(LorveraController sender, String link) {
            super.didClick(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().didClick(sender.lorveraView);
            }
        }

        @Override
        public void willShowInAppBrowser(LorveraController sender, String link) {
            super.willShowInAppBrowser(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().willShowInAppBrowser(sender.lorveraView);
            }
        }

        @Override
        public void didShowInAppBrowser(LorveraController sender, String link) {
            super.didShowInAppBrowser(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().didShowInAppBrowser(sender.lorveraView);
            }
        }

        @Override
        public void willCloseInAppBrowser(LorveraController sender, String link) {
            super.willCloseInAppBrowser(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().wilLCloseInAppBrowser(sender.lorveraView);
            }
        }

        @Override
        public void didCloseInAppBrowser(LorveraController sender, String link) {
            super.didCloseInAppBrowser(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().didCloseInAppBrowser(sender.lorveraView);
            }
        }

        @Override
        public void openInAppCallback(LorveraController sender, String link) {
            super.openInAppCallback(sender, link);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().openInternalCallback(sender.lorveraView, link);
            }
        }

        @Override
        public void onResizeBanner(LorveraController sender) {
            super.onResizeBanner(sender);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().onResizeBanner(sender.lorveraView);
            }
        }

        @Override
        public void didVideoPlayerMuteStatusChanged(LorveraController sender, boolean isMute) {
            debug("[LorveraManager] didVideoPlayerMuteStatusChanged: " + isMute);
            super.didVideoPlayerMuteStatusChanged(sender, isMute);
            if (sender.getLorveraManagerListener() != null) {
                // The mute state is inverted before it is forwarded. The listener receives true
                // when sound is on, for example isMute false gives true.
                sender.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(!isMute);
            }
        }

        @Override
        public void willShowingTheFullScreenLayout(LorveraController sender, boolean bool) {
            super.willShowingTheFullScreenLayout(sender, bool);
            // This flag feeds isLorveraNeedOverrideBackPress, onBackButtonPressed and the request
            // and auto-play checks.
            isShowingOverlayView = bool;
        }

        @Override
        public void lorveraBannerIsChangeToFullscreenMode(LorveraController sender, boolean isEnterFullscreen) {
            super.lorveraBannerIsChangeToFullscreenMode(sender, isEnterFullscreen);
            if (sender.getLorveraManagerListener() != null) {
                sender.getLorveraManagerListener().lorveraBannerIsChangeToFullscreenMode(isEnterFullscreen);
            }
        }
    };
    /**
     * Reset to true by reset. refreshBanner, createBanner and reloadBanners refuse to load while
     * it is false.
     */
    private boolean isAppActive = true;
    /**
     * Set by the show-browser broadcast and cleared by the close broadcast,
     * handleCloseInAppBrowser, resignation, and the first isBannerRequestPaused call that sees it
     * set.
     */
    private boolean isShowingInAppBrowser = false;
    /**
     * Assigned true by reset and by nothing else in this class.
     */
    private boolean bannerRequestAllowed = true;
    private boolean isShowingOverlayView = false;
    /**
     * Set by the show-video-player broadcast. It blocks banner creation and reloads and makes
     * isLorveraNeedOverrideBackPress return true.
     */
    private boolean isShowingVideoPlayer;
    /**
     * Set by setCurrentActivity, setCurrentFragment and the fragment path of createBanner.
     * getCurrentActivityClass prefers it over asking ActivityManager.
     */
    private Activity currentActivity;
    /**
     * Typed as Object because it may hold either an androidx or a framework Fragment.
     * Fragment-rooted controllers count as on screen only when their root fragment equals it.
     */
    private Object currentFragment;

    /**
     * Private so the only instance is the one made by getInstance.
     */
    private LorveraManager() {
        receiversRegistered = false;
        isShowingOverlayView = false;
    }

    /**
     * Example: local false and remote true gives debug true. Local true gives true whatever the
     * remote flag is.
     */
    public static void setDebug(boolean enable) {
        localDebug = enable;
        LorveraManager.debug = remoteDebugMode | enable;
    }

    /**
     * appContext must be set first: readSettings reads SharedPreferences through it and
     * registerReceivers binds LocalBroadcastManager to it. fetchAdvertisingId uses launchActivity,
     * set just before reset.
     */
    public static void start(Activity activity) {
        LorveraManager.getInstance().appContext = activity.getApplicationContext();
        LorveraManager.getInstance().launchActivity  = activity;
        // reset marks existing controllers finished and destroys them, and unregisters the old
        // receiver using the context set just above.
        LorveraManager.getInstance().reset();
        LorveraManager.getInstance().fetchAdvertisingId();
        LorveraManager.getInstance().readSettings();
        // registerReceivers is a no-op when the flag is already set. reset has just cleared it, so
        // a fresh receiver is bound to the new context.
        LorveraManager.registerReceivers();
        debug("[LorveraManager] start()");
    }

    /**
     * Returns LorveraUtil's width in portrait orientation and its height in any other orientation.
     */
    public static int getScreenWidth(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return LorveraUtil.getScreenWidth(activity);
        }
        else {
            return LorveraUtil.getScreenHeight(activity);
        }
    }

    /**
     * Defaults avoidScreenRotation to false. The result is null unless sender is an Activity or an
     * androidx or framework Fragment.
     */
    public static View getBanner(Object sender, LorveraManagerListener listener, int bannerType, final String identifier, final String adCode) {
        return getBanner(sender, listener, bannerType, identifier, adCode, false);
    }

    public static View getBanner(Object sender, LorveraManagerListener listener, int bannerType, final String identifier, final String adCode, boolean avoidScreenRotation) {
        return getInstance().createBanner(sender, listener, bannerType, identifier, adCode, avoidScreenRotation);
    }

    /**
     * Defaults isAdmobVersion to false. No view is returned, because popups are shown by their
     * controller.
     */
    public static void getPopup(Activity sender, LorveraManagerListener listener, final String identifier, final String adCode, boolean avoidScreenRotation) {
        getPopup(sender, listener, identifier, adCode, avoidScreenRotation, false);
    }

    public static void getPopup(Activity sender, LorveraManagerListener listener, final String identifier, final String adCode, boolean avoidScreenRotation, boolean isAdmobVersion) {
        getInstance().createPopup(sender, listener, identifier, adCode, avoidScreenRotation, isAdmobVersion);
    }

    /**
     * Applies to every banner controller whose view equals sender, so a view with no controller is
     * ignored. For the first five keys, a value of another type throws ClassCastException. The
     * prompt keys are applied only when the value's class is exactly String, and any other value
     * is skipped. Unknown keys change nothing.
     */
    public static void set(String key, Object value, Object sender) {
        for (LorveraController controller : getInstance().bannerControllers) {
            if (controller != null && controller.lorveraView != null) {
                if (controller.lorveraView.equals(sender)) {
                    if (key.equals(LorveraBannerSetAutoRefreshDelay)) {
                        controller.setLorveraBannerAutoReload((int)value);
                    }
                    else if (key.equals(LorveraBannerSetFadeinDirection)) {
                        controller.bannerFadeinPosition = (LorveraBannerFadeinDirection)value;
                    }
                    else if (key.equals(LorveraBannerSetFadeoutDelay)) {
                        controller.setLorveraBannerFadeoutDelay((int)value, 500);
                    }
                    else if (key.equals(LorveraBannerSetFadeoutDirection)) {
                        controller.setLorveraBannerFadeoutPosition((LorveraBannerFadeoutDirection) value);
                    }
                    else if (key.equals(LorveraBannerSetEnableFadeinAnimation)) {
                        controller.enableFadeinAnimation = (boolean)value;
                    }
                    else if ((key.equals(LorveraBannerSetExternalMessagePrompt)) && (value.getClass().equals(String.class)))  {
                        controller.messagePromptExternal = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetDialMessagePrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptDial = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetSMSMessagePrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptSMS = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetEmailMessagePrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptEmail = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetiCalMessagePrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptiCal = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetMessageConfirmPrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptConfirm = (String) value;
                    }
                    else if ((key.equals(LorveraBannerSetMessageCancelPrompt)) && (value.getClass().equals(String.class))) {
                        controller.messagePromptCancel = (String) value;
                    }
                }
            }
        }
    }
    /**
     * Boxes the primitive and passes it to the Object overload, where the casts unbox it again.
     */
    public static void set(String key, int value, Object sender) {
        set(key, (Object)value, sender);
    }
    public static void set(String key, double value, Object sender) {
        set(key, (Object)value, sender);
    }
    public static void set(String key, boolean value, Object sender) {
        set(key, (Object)value, sender);
    }
    /**
     * Accepts only views whose class is exactly LorveraBannerView. It refreshes the first
     * controller owning the view, and only when no popup is pending (or refresh is
     * affiliate-handled), the app is active and the in-app browser is closed. Otherwise every
     * failed condition is logged.
     */
    public static void refreshBanner(View view) {
        debug("[LorveraManager] refreshBanner()");
        if (view != null && view.getClass().equals(LorveraBannerView.class)) {
            // Example: a pending popup with affiliate refresh off fails the first test, and the
            // else branch logs the popup error. With affiliate refresh on, the same pending popup
            // does not block the refresh.
            if ((!getInstance().hasPopupNeedToShow() || getInstance().isAffiliateHandlingRefresh) &&
                getInstance().isAppActive && !getInstance().isShowingInAppBrowser) {
                for (LorveraController controller : getInstance().bannerControllers) {
                    debug("[LorveraManager] refreshBanner() - searching controller...");
                    if (controller.lorveraView.equals(view)) {
                        debug("[LorveraManager] refreshBanner() - controller found: " + controller.toString());
                        // manualRefresh runs before refreshBanner on the controller, in the same
                        // order createBanner uses for existing controllers.
                        controller.manualRefresh();
                        controller.refreshBanner();
                        break;
                    }
                }
            }
            else {
                if (getInstance().hasPopupNeedToShow()) {
                    error("[LorveraManager] refreshBanner() - Popup is loading or showing now.");
                }
                if (!getInstance().isAppActive) {
                    error("[LorveraManager] refreshBanner() - App is not active");
                }
                if (getInstance().isShowingInAppBrowser) {
                    error("[LorveraManager] refreshBanner() - In-app browser is showing now.");
                }
            }
        }
        else {
            debug("[LorveraManager] banner is not the class of LorveraBannerView!");
        }
    }
    public static void destroyBanner(View view) {
        debug("[LorveraManager] destroyBanner()");
        debug("[LorveraManager] destroyBanner() - mBannerControllersArray before remove count: " + getInstance().bannerControllers.size());
        // Only views whose class is exactly LorveraBannerView are handled. Subclasses and other
        // views are ignored.
        if (view != null && view.getClass().equals(LorveraBannerView.class)) {
            for (LorveraController controller : getInstance().bannerControllers) {
                debug("[LorveraManager] destroyBanner() - searching controller...");
                if (controller.lorveraView.equals(view)) {
                    debug("[LorveraManager] destroyBanner() - controller found: " + controller.toString());
                    controller.destroy();
                    // The loop breaks right after removing from the list it iterates. Continuing
                    // the for-each after a removal would throw ConcurrentModificationException.
                    getInstance().bannerControllers.remove(controller);
                    break;
                }
            }
            debug("[LorveraManager] destroyBanner() - mBannerControllersArray after remove count: " + getInstance().bannerControllers.size());
        }
        else {
            debug("[LorveraManager] banner is not the class of LorveraBannerView!");
        }
    }

    /**
     * True while the in-app browser, the video player or an overlay view is showing, so the host
     * should route back presses to notifyBackButtonDidPress instead of handling them.
     */
    public static boolean  isLorveraNeedOverrideBackPress() {
        debug("[LorveraManager] isLorveraNeedOverrideBackPress() -" + "\n mIsShowingInAppBrowser : " + getInstance().isShowingInAppBrowser + "\n mIsShowingVideoPlayer : " + getInstance().isShowingVideoPlayer + "\n mIsShowingOverlayView : " + getInstance().isShowingOverlayView);
        return getInstance().isShowingInAppBrowser || getInstance().isShowingVideoPlayer || getInstance().isShowingOverlayView;
    }

    /**
     * Returns the ad code of the first banner controller owning the view. Returns null when the
     * view's class is not exactly LorveraBannerView or no controller owns it.
     */
    public static String getAdCode(View view) {
        if (view.getClass().equals(LorveraBannerView.class)) {
            for (LorveraController controller : getInstance().bannerControllers) {
                if (controller.lorveraView.equals(view)) {
                    return controller.adCode;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getAdCode, but it returns the identifier the banner was created with.
     */
    public static String getIdentifier(View view) {
        if (view.getClass().equals(LorveraBannerView.class)) {
            for (LorveraController controller : getInstance().bannerControllers) {
                if (controller.lorveraView.equals(view)) {
                    return controller.mBannerIdentifier;
                }
            }
        }
        return null;
    }

    /**
     * Tests the exact class, so subclasses of LorveraBannerView give false.
     */
    public static boolean isLorveraBanner(View view) {
        if (view.getClass().equals(LorveraBannerView.class)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the stored fragment, so fragment-rooted controllers no longer match the current
     * screen until setCurrentFragment is called again.
     */
    public static void setCurrentActivity(Activity activity) {
        if (debug && activity != null) {
            debug("[LorveraManager] setCurrentActivity(" + activity.toString() + ")");
        }
        else{
            debug("[LorveraManager] setCurrentActivity to null!");
        }
        getInstance().currentActivity = activity;
        getInstance().currentFragment = null;
    }

    /**
     * Stores the fragment and takes the current activity from it. A non-null object that is
     * neither kind of Fragment is stored but leaves currentActivity unchanged.
     */
    public static void setCurrentFragment(Object activity) {
        getInstance().currentFragment = activity;
        if (activity != null && activity instanceof Fragment) {
            getInstance().currentActivity = ((Fragment)activity).getActivity();
        } else if (activity != null && activity instanceof android.app.Fragment) {
            getInstance().currentActivity = ((android.app.Fragment)activity).getActivity();
        }
        if (debug && getCurrentFragment() != null && getCurrentFragment().getClass().toString() != null) {
            debug("[LorveraManager] setCurrentFragment(" + getCurrentFragment().getClass().toString() + ")");
        }
        else {
            debug("[LorveraManager] setCurrentFragment to null!");
        }
    }

    public static Object getCurrentFragment() {
        return getInstance().currentFragment;
    }

    /**
     * Throttled: calls one to nine only count up. The tenth call resets the counter to 0 and
     * updates the video banner positions for the activity.
     */
    public static void updateBannerPosition(Activity activity){
        getInstance().bannerUpdateCount++;
        if (getInstance().bannerUpdateCount < 10) return;
        getInstance().bannerUpdateCount = 0;
        getInstance().updateBannerPositions(activity);
    }

    /**
     * The notify methods ignore their context and pass a null intent to the same handlers the
     * broadcast receiver uses. Those handlers do not read the intent.
     */
    public static void notifyBackButtonDidPress(Context context) {
        getInstance().onBackButtonPressed();
    }
    public static void notifyApplicationBecomeActive(Context context) {
        getInstance().onApplicationBecomeActive(null);
    }
    public static void notifyApplicationResignActive(Context context) {
        getInstance().onApplicationResignActive(null);
    }
    public static void notifyActivityFocusChanged(Context context) {
        getInstance().onActivityFocusChanged(null);
    }
    public static void notifyBannerReload(Context context) {
        getInstance().onReloadBannerNotification(null);
    }

    /**
     * Reports appWasActive, which tracks resign and become-active events, not the isAppActive flag
     * that the load checks use.
     */
    public static boolean getApplicationStats() {
        return getInstance().appWasActive;
    }

    public static Activity getCurrentActivity() {
        return getInstance().currentActivity;
    }

    /**
     * Returns the class name of the activity given through setCurrentActivity or
     * setCurrentFragment. Otherwise it asks ActivityManager for the top activity of the first
     * running task. Any exception on that path, such as an empty task list, gives null.
     * createBanner resets currentActivity to null, so later calls use the ActivityManager path
     * until the host sets an activity again.
     */
    public static String getCurrentActivityClass() {
        String identifier;
        debug("[LorveraManager] getCurrentActivityClass() - get top activity");
        debug("[LorveraManager] getCurrentActivityClass() - mCurrentActivity = " + getInstance().currentActivity);
        if( getInstance().currentActivity != null){
            debug("[LorveraManager] getCurrentActivityClass() - Use currentViewController provided by user.");
            identifier = getInstance().currentActivity.getClass().getName();
        }
        else {
            try {
                ActivityManager am = (ActivityManager) getInstance().appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                String runningActivity = taskInfo.get(0).topActivity.getClassName();
                debug("[LorveraManager] getCurrentActivityClass() - current activity :" + runningActivity);
                identifier = taskInfo.get(0).topActivity.getClassName(); // e.g. packageName.MainActivity
            }
            catch (Exception e) {
                debug("[LorveraManager] getCurrentActivityClass() - Exception = " + e.getMessage());
                return null;
            }
        }
        debug("[LorveraManager] getCurrentActivityClass() - return = " + identifier);
        return identifier;
    }

    /**
     * A true result means an expanded Lorvera view inside the window's content frame was just
     * closed or resumed, not only that one is there.
     */
    public static boolean isLorveraBannerOverlappedOnWindow(Activity activity) {
        LorveraManager manager = getInstance();
        // The check has side effects: the first expanded view found is closed or resumed.
        return manager.isOverlappedOnActivity(activity);
    }

    /**
     * Read-only variant of shouldBlockBannerRequest: it checks the same flags without clearing
     * them, and it looks for a popup showing rather than one waiting to show.
     */
    public static boolean shouldBlockVideoPlayerAutoPlaying() {
        LorveraManager manager = getInstance();
        return manager.isVideoAutoPlayBlocked();
    }

    /**
     * This query changes state. A set in-app browser, video player or overlay flag is cleared as
     * it is reported, so repeated calls can give different answers.
     */
    public static boolean shouldBlockBannerRequest() {
        LorveraManager manager = getInstance();
        return manager.isBannerRequestPaused();
    }

    /**
     * Last latitude stored by refreshLocation, or 0.0 if none has been stored yet.
     */
    public static double getmLatitude() {
        return getInstance().latitude;
    }

    public static double getmLongitude() {
        return getInstance().longitude;
    }

    /**
     * Only the exact LorveraBrowserActivity class clears the in-app browser flag.
     */
    public static void handleCloseInAppBrowser(Activity currentActivity) {
        if (currentActivity != null &&
            currentActivity.getClass().equals(LorveraBrowserActivity.class)) {
            getInstance().onCloseInAppBrowserNotification(null);
        }
    }

    /**
     * Decodes the stored settings on every call. Returns null when nothing is stored or the stored
     * JSON is malformed.
     */
    public static LorveraSettings getSettings() {
        return getInstance().loadSettings();
    }

    /**
     * Affects only the next onApplicationBecomeActive, which clears the flag instead of reloading
     * the resume popup.
     */
    public static void skipComingPopupResume() {
        getInstance().skipPopupOnResume = true;
    }

    /**
     * Lazy creation without locking, so it relies on callers reaching it from one thread.
     */
    private static LorveraManager getInstance() {
        if (LorveraManager.instance == null) {
            LorveraManager.instance = new LorveraManager();
        }
        return LorveraManager.instance;
    }
    /**
     * Marks every controller's root activity as finished so that removeInactiveBanners and
     * removeInactivePopups hide and destroy them. The lists are then replaced with empty ones and
     * the activity and browser flags return to their start values. The receiver is unregistered
     * here, so start can register a new one.
     */
    private void reset() {
        debug("[LorveraManager] resetManager()");
        if (bannerControllers != null) {
            for (LorveraController controller : bannerControllers) {
                controller.setBannerRootActivityIsFinished(true);
            }
            removeInactiveBanners();
        }
        bannerControllers.clear();
        bannerControllers = null;
        if (popupControllers != null) {
            for (LorveraController controller : popupControllers) {
                controller.setBannerRootActivityIsFinished(true);
            }
            removeInactivePopups();
        }
        popupControllers.clear();
        popupControllers = null;
        bannerControllers = new ArrayList<>();
        popupControllers = new ArrayList<>();
        isAppActive = true;
        isShowingInAppBrowser = false;
        bannerRequestAllowed = true;
        if (receiversRegistered && receiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
            receiver = null;
        }
        receiversRegistered = false;
        isShowingOverlayView = false;
    }

    /**
     * Does nothing if a timer already runs. The task starts at once (delay 0) and repeats every
     * geoTimeoutSeconds * 1000 ms on the Timer's own background thread. For example, a setting of
     * 120 gives 120000 ms.
     */
    private void startLocationTimer() {
        if(locationTimer == null) {
            locationTimer = new Timer();
            debug("setLocationGetter()", this);

            TimerTask locationGetterTask = new TimerTask() {
                @Override
                public void run() {
                    refreshLocation();
                }
            };
            locationTimer.schedule(locationGetterTask, 0, geoTimeoutSeconds * 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the field is nulled and the next
     * startLocationTimer builds a new one.
     */
    private void stopLocationTimer() {
        debug("removeLocationGetter()", this);
        if(locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    /**
     * Runs on the Timer thread. Stored coordinates change only when the app supports location
     * service and the tracker reports a location, so failures keep the previous values.
     */
    private void refreshLocation() {
        debug("handleLocationRefresh - Lorvera_4.3.0", this);
        Context context = getInstance().appContext;
        if (context != null) {
            if (LorveraUtil.isApplicationSupportLocationService(context)) {
                LorveraGPSTracker gps = new LorveraGPSTracker(context);
                if (gps.canGetLocation()) {
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    this.latitude = latitude;
                    this.longitude = longitude;
                    debug("handleLocationRefresh - mLatitude: " + this.latitude + ", mLongitude: " + this.longitude, this);
                } else {
                    debug("handleLocationRefresh - cannot get location", this);
                }
            } else {
                debug("handleLocationRefresh - no permission", this);
            }
        }
        else {
            debug("handleLocationRefresh - context = null", this);
        }
    }

    /**
     * Reuses or creates the controller for this screen and identifier, and returns its view. Each
     * existing controller is sorted into one of four cases: its activity class is current and
     * finishing, so it is destroyed; it matches the current screen, so it is reused if the
     * identifier matches; it is rooted in the same activity object but does not match, so it is
     * destroyed; or it belongs elsewhere, so it is hidden. Destroyed controllers are gathered in
     * itemsToRemove and removed after the loop, because removing while iterating would throw
     * ConcurrentModificationException.
     */
    private View createBanner(Object aRootElement, LorveraManagerListener listener, int bannerType, final String identifier, final String adCode, boolean avoidScreenRotation) {
        debug("[LorveraManager] createBanner(" + aRootElement + ", " + (listener == null ? "null" : listener) + ", " + bannerType + ", " + identifier + ", " + adCode + ", " + avoidScreenRotation + ")");

        if (aRootElement instanceof Activity || aRootElement instanceof android.app.Fragment || aRootElement instanceof Fragment) {
            if (bannerControllers == null) {
                bannerControllers = new ArrayList<>();
            }

            LorveraView lorveraView = null;
            LorveraController containerController = null;
            final ArrayList<LorveraController> itemsToRemove = new ArrayList<>();

            if (aRootElement instanceof  Activity) {
                Activity bRootElement = (Activity) aRootElement;

                for (LorveraController controller : bannerControllers) {
                    // A null root activity counts as finishing. The first branch still requires a
                    // non-null root, so such a controller falls through to the last branch and is
                    // only hidden.
                    Boolean isFinishing = (controller.getRootActivity() == null) ? true : controller.getRootActivity().isFinishing();
                    // Activities are compared by class name with getCurrentActivityClass, so a
                    // controller from another instance of the same activity class counts as
                    // current.
                    if (controller.getRootActivity() != null &&
                        controller.getRootActivity().getClass().getName().equals(getCurrentActivityClass()) &&
                        isFinishing) {
                        debug("[LorveraManager] (Activity) createBanner() - Banner root activity is finished. prepare to destroy banner object.");
                        itemsToRemove.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                        continue;
                    }
                    else if (controller.getRootActivity() != null &&
                             controller.getRootActivity().getClass().getName().equals(getCurrentActivityClass()) &&
                             !isFinishing) {
                        debug("[LorveraManager] (Activity) " + getCurrentActivityClass());
                        if (controller.mBannerIdentifier != null && controller.mBannerIdentifier.equals(identifier)) {
                            debug("[LorveraManager] (Activity) createBanner() - Corresponding controller found in the array. " + controller.mBannerIdentifier);

                            // With affiliate-handled refresh, a matching controller is refreshed
                            // with the new ad code and listener without checking popups, app state
                            // or the browser.
                            if (LorveraManager.getInstance().isAffiliateHandlingRefresh) {
                                info("[LorveraManager] (Activity) createBanner() - Is Affiliate Handle RefreshBanner, refresh now! " + controller.mBannerIdentifier);
                                controller.setLorveraManagerListener(listener);
                                controller.manualRefresh();
                                controller.refreshBanner(adCode);
                            }
                            else {
                                // Without it, the existing banner is refreshed only when no popup
                                // is pending, the app is active and the in-app browser is closed.
                                // In every case the controller is still returned below.
                                if (!LorveraManager.getInstance().hasPopupNeedToShow() && LorveraManager.getInstance().isAppActive) {
                                    debug("[LorveraManager] (Activity) createBanner() - No popup is showing now. Checking in-app browser status.");
                                    if (!LorveraManager.getInstance().isShowingInAppBrowser) {
                                        info("[LorveraManager] (Activity) createBanner() - No popup & in-app browser is showing. Refresh the banner. " + controller.mBannerIdentifier);
                                        info("[LorveraManager] (Activity) createBanner() Track\n rootActivity: " + controller.getRootActivity() + "\n controller.getRootActivity().getClass().getName(): " + controller.getRootActivity().getClass().getName() + "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass() + "\n isFinishing: " + controller.getRootActivity().isFinishing() + "\n bRootActivity: " + bRootElement);
                                        controller.setLorveraManagerListener(listener);
                                        controller.manualRefresh();
                                        controller.refreshBanner(adCode);
                                    }
                                    else {
                                        debug("[LorveraManager] (Activity) createBanner() - Showing in-app browser. No refreshing banner.");
                                    }
                                }
                            }
                            containerController = controller;
                        }
                        else {
                            debug("[LorveraManager] (Activity) createBanner() - Track" + "\n controller.mBannerIdentifier: " + ((controller.mBannerIdentifier == null) ? "null" : controller.mBannerIdentifier) + "\n identifier: " + ((identifier == null) ? "null" : identifier));
                        }
                    }
                    else if (controller.getRootActivity() != null &&
                             controller.getRootActivity().equals(bRootElement)) {
                        error("[LorveraManager] (Fragment) - createBanner() - This controller cannot be identified. " + controller.mBannerIdentifier +
                              "\n identifier: " + identifier +
                              "\n controller.getRootActivity(): " + controller.getRootActivity() +
                              "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass());
                        itemsToRemove.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                    }
                    else {
                        debug("[LorveraManager] (Activity) - createBanner() - This banner controller is not in the root fragment / activity. Hide the banner");
                        debug("[LorveraManager] (Activity) - createBanner() - " + controller.getRootActivity() + " " + bRootElement);
                        controller.hideBanner();
                    }
                }
                // No reusable controller was found, so a new one is built with the activity's
                // screen height. The new controller is inserted at the front of the list even when
                // its first load is postponed.
                if (containerController == null) {
                    debug("[LorveraManager] (Activity) createBanner() - No controller found in the array. Create a new controller.");
                    containerController = new LorveraController(controllerListener, bRootElement, identifier, adCode, bannerType, LorveraUtil.getScreenHeight(bRootElement), avoidScreenRotation);
                    containerController.mBannerIdentifier = identifier;
                    containerController.setLorveraManagerListener(listener);
                    if (isAffiliateHandlingRefresh) {
                        debug("[LorveraManager] (Activity) createBanner() - Is Affiliate Handle RefreshBanner, refresh now! " + containerController.mBannerIdentifier);
                        containerController.refreshBanner();
                        bannerControllers.add(0, containerController);
                    }
                    else {
                        // A new banner loads at once only if nothing can cover it: no pending
                        // popup, no expected launch popup, no browser and no video player, with
                        // the app active. Otherwise it waits in the list until reloadBanners,
                        // which checks isAutoRefreshStarted and isBannerLoading, refreshes it.
                        if (!hasPopupNeedToShow() &&
                            isAppActive &&
                            !isWaitingForLaunchPopup &&
                            !isShowingInAppBrowser &&
                            !isShowingVideoPlayer) {
                            info("[LorveraManager] (Activity) createBanner() - No popup is showing now. Refresh the banner. " + containerController.mBannerIdentifier);
                            info("[LorveraManager] (Activity) createBanner() Track\n rootActivity: " + containerController.getRootActivity() + "\n controller.getRootActivity().getClass().getName(): " + containerController.getRootActivity().getClass().getName() + "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass() + "\n isFinishing: " + containerController.getRootActivity().isFinishing() + "\n bRootActivity: " + bRootElement);
                            containerController.refreshBanner();
                            bannerControllers.add(0, containerController);
                        }
                        else {
                            error("[LorveraManager] (Activity) createBanner() - isPopupReadyToShown(): " + hasPopupNeedToShow() + "\n mIsAppActive: " + isAppActive + "\n mIsNeedToWaitPopup: " + isWaitingForLaunchPopup + "\n mIsShowingInAppBrowser: " + isShowingInAppBrowser + "\n mIsShowingVideoPlayer: " + isShowingVideoPlayer);
                            debug("[LorveraManager] (Activity) createBanner() - Popup is showing. Banner loading is pending now.");
                            bannerControllers.remove(containerController);
                            bannerControllers.add(0, containerController);
                        }
                    }
                }

                debug("[LorveraManager] (Activity) createBanner() - mCurrentActivity = null");
                // Clearing the current activity makes later getCurrentActivityClass calls fall
                // back to ActivityManager until the host calls setCurrentActivity again.
                currentActivity = null;
                lorveraView = containerController.lorveraView;
            }
            else if (aRootElement instanceof android.app.Fragment || aRootElement instanceof Fragment) {
                Activity bRootElement;
                if (aRootElement instanceof android.app.Fragment) {
                    bRootElement = ((android.app.Fragment)aRootElement).getActivity();
                } else if (aRootElement instanceof Fragment) {
                    bRootElement = ((Fragment)aRootElement).getActivity();
                } else {
                    bRootElement = null;
                }

                // Setting the fragment's activity first makes getCurrentActivityClass in the loop
                // below report this activity's class.
                getInstance().currentActivity = bRootElement;
                for (LorveraController controller : bannerControllers) {
                    Boolean isFinishing = (controller.getRootActivity() == null) ? true : controller.getRootActivity().isFinishing();
                    if (controller.getRootActivity() != null &&
                        controller.getRootActivity().getClass().getName().equals(getCurrentActivityClass()) &&
                        isFinishing) {
                        debug("[LorveraManager] (Fragment) createBanner() - Banner root activity is finished. prepare to destroy banner object.");
                        itemsToRemove.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                        continue;
                    }
                    else if (controller.getRootActivity() != null &&
                             controller.getRootActivity().getClass().getName().equals(getCurrentActivityClass()) &&
                             controller.getRootFragment() != null &&
                             controller.getRootFragment().equals(currentFragment) &&
                             !isFinishing) {
                        if (controller.mBannerIdentifier != null && controller.mBannerIdentifier.equals(identifier)) {
                            debug("[LorveraManager] (Fragment) createBanner() - Corresponding controller found in the array. " + controller.mBannerIdentifier);
                            if (LorveraManager.getInstance().isAffiliateHandlingRefresh) {
                                info("[LorveraManager] (Fragment) createBanner() - Is Affiliate Handle RefreshBanner, refresh now! " + controller.mBannerIdentifier);
                                controller.setLorveraManagerListener(listener);
                                controller.manualRefresh();
                                controller.refreshBanner(adCode);
                            }
                            else {
                                if (!LorveraManager.getInstance().hasPopupNeedToShow() && LorveraManager.getInstance().isAppActive) {
                                    debug("[LorveraManager] (Fragment) createBanner() - No popup is showing now. Checking in-app browser status.");
                                    if (!LorveraManager.getInstance().isShowingInAppBrowser) {
                                        info("[LorveraManager] (Fragment) createBanner() - No popup & in-app browser is showing now. Refresh the banner. " + controller.mBannerIdentifier);
                                        info("[LorveraManager] (Fragment) createBanner() Track: \n rootActivity: " + controller.getRootActivity() + "\n controller.getRootActivity().getClass().getName(): " + controller.getRootActivity().getClass().getName() + "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass() + "\n controller.getRootFragment().getClass().getName(): " + controller.getRootFragment().getClass().getName() + "\n mCurrentFragment.getClass().getName(): " + (currentFragment == null ? null : currentFragment.getClass().getName()) + "\n aRootElement.getClass().getName(): " + aRootElement.getClass().getName() + "\n isFinishing: " + isFinishing + "\n bRootActivity: " + bRootElement);
                                        controller.setLorveraManagerListener(listener);
                                        controller.manualRefresh();
                                        controller.refreshBanner(adCode);
                                    }
                                    else {
                                        debug("[LorveraManager] (Fragment) createBanner() - Showing in-app browser. No refreshing banner.");
                                    }
                                }
                            }
                            containerController = controller;
                        }
                        else {
                            debug("[LorveraManager] (Fragment) createBanner() - Track" + "\n controller.mBannerIdentifier: " + ((controller.mBannerIdentifier == null) ? "null" : controller.mBannerIdentifier) + "\n identifier: " + ((identifier == null) ? "null" : identifier));
                        }
                    }
                    else if (controller.getRootActivity() != null &&
                             controller.getRootActivity().equals(bRootElement) &&
                             controller.getRootFragment() != null &&
                             controller.getRootFragment().equals(aRootElement)) {
                        error("[LorveraManager] (Fragment) - createBanner() - This controller cannot be identified. " + controller.mBannerIdentifier +
                              "\n identifier: " + identifier +
                              "\n controller.getRootActivity(): " + controller.getRootActivity() +
                              "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass() +
                              "\n controller.getRootFragment(): " + controller.getRootFragment() +
                              "\n mCurrentFragment: " + currentFragment);
                        itemsToRemove.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                    }
                    else {
                        debug("[LorveraManager] (Fragment) - createBanner() - This banner controller is not in the root fragment / activity. Hide the banner");
                        controller.hideBanner();
                    }
                }
                if (containerController == null) {
                    debug("[LorveraManager] (Fragment) createBanner() - No controller found in the array. Create a new controller.");
                    containerController = new LorveraController(controllerListener, bRootElement, identifier, adCode, bannerType, LorveraUtil.getScreenHeight(bRootElement), avoidScreenRotation);
                    containerController.mBannerIdentifier = identifier;
                    // Recording the root fragment sends this controller through the fragment
                    // branch of reloadBanners and updateBannerPositions.
                    containerController.setRootFragment(aRootElement);
                    containerController.setLorveraManagerListener(listener);
                    if (isAffiliateHandlingRefresh) {
                        info("[LorveraManager] (Fragment) createBanner() - Is Affiliate Handle RefreshBanner, refresh now! " + containerController.mBannerIdentifier);
                        containerController.refreshBanner();
                        bannerControllers.add(0, containerController);
                    }
                    else {
                        if (!hasPopupNeedToShow() && isAppActive && !isWaitingForLaunchPopup && !isShowingInAppBrowser && !isShowingVideoPlayer) {
                            info("[LorveraManager] (Fragment) createBanner() - No popup is showing now. Refresh the banner. " + containerController.mBannerIdentifier);
                            containerController.refreshBanner();
                            bannerControllers.add(0, containerController);
                        }
                        else {
                            error("[LorveraManager] (Fragment) createBanner() - isPopupReadyToShown(): " + hasPopupNeedToShow() + "\n mIsAppActive: " + isAppActive + "\n mIsNeedToWaitPopup: " + isWaitingForLaunchPopup + "\n mIsShowingInAppBrowser: " + isShowingInAppBrowser + "\n mIsShowingVideoPlayer: " + isShowingVideoPlayer);
                            debug("[LorveraManager] (Fragment) createBanner() - Popup is showing. Banner loading is pending now.");
                            bannerControllers.remove(containerController);
                            bannerControllers.add(0, containerController);
                        }
                    }
                }

                debug("[LorveraManager] (Activity) createBanner() - mCurrentActivity = null");
                currentActivity = null;

                lorveraView = containerController.lorveraView;
            }

            debug("[LorveraManager] createBanner() - getBanner: before" + bannerControllers);
            // Removal is deferred to here so the loops above never change the list they iterate.
            bannerControllers.removeAll(itemsToRemove);
            debug("[LorveraManager] createBanner() - getBanner: after" + bannerControllers);
            return lorveraView;
        }
        return null;
    }

    /**
     * Returns at once if any popup is already waiting to show. Otherwise it looks for a launch
     * popup with the same identifier (its activity is ignored) or a popup for this activity and
     * identifier, and then either reuses it, creates one or leaves it to the resume logic.
     */
    private void createPopup(Activity sender, LorveraManagerListener listener, final String identifier, final String adCode, boolean avoidScreenRotation, boolean isAdmobVersion) {
        debug("[LorveraManager] createPopup(" + sender + ", " + (listener == null ? "null" : listener) + ", " + identifier + ", " + adCode + ", " + avoidScreenRotation + ", " + isAdmobVersion + ")");
        if (hasOtherPopupToShow(null)) {
            debug("[LorveraManager] Other popup is loading....");
            return;
        }

        if (popupControllers == null) {
            popupControllers = new ArrayList<>();
        }

        LorveraController controller = null;
        boolean isFirstCalledPopup = false;
        for (LorveraController lorveraController : popupControllers) {
            // A launch popup is matched by identifier alone. Finding one sets isFirstCalledPopup,
            // which stops this call from creating or refreshing a popup, because launch popups are
            // reloaded by reloadResumePopup when the app becomes active.
            if (lorveraController != null && lorveraController.mShouldShowWhenResume && lorveraController.mBannerIdentifier != null && lorveraController.mBannerIdentifier.equals(identifier)) {
                debug("[LorveraManager] Launch popup controller found in the array!");
                isFirstCalledPopup = true;
                if (!isLaunchPopupShown) {
                    debug("[LorveraManager] Launch popup is not showing on the screen. Get the launch popup controller.");
                    // The launch controller takes the new ad code now, so the next resume reload
                    // requests it.
                    lorveraController.adCode = adCode;
                    controller = lorveraController;
                    continue;
                }
                else {
                    debug("[LorveraManager] Launch popup is showing on the screen.");
                    continue;
                }
            }
            if (lorveraController != null && lorveraController.getRootActivity() != null && lorveraController.getRootActivity().equals(sender) && lorveraController.mBannerIdentifier != null && lorveraController.mBannerIdentifier.equals(identifier)) {
                debug("[LorveraManager] A popup controller found in the array!");
                lorveraController.adCode = adCode;
                controller = lorveraController;
                // a matching popup for this activity resets the launch popup flag and the search goes on
                isFirstCalledPopup = false;
            }
        }

        // A new controller is created only when no match was found and no launch popup claimed the
        // identifier. If the launch popup is on screen, controller stays null and nothing is
        // created.
        if (controller == null) {
            if (!isFirstCalledPopup) {
                debug("[LorveraManager] No popup controller found in the array. Create a new popup controller.");
                controller = new LorveraController(controllerListener, sender, identifier, adCode, avoidScreenRotation, isAdmobVersion);
                controller.setLorveraManagerListener(listener);
                popupControllers.add(controller);
            }
        }
        else {
            controller.setLorveraManagerListener(listener);
        }

        // isFirstCalledPopup is tested first, so controller is never null when
        // refreshPopupIfNeeded runs. Passing controller excludes it from the pending check, so its
        // own earlier state cannot block it.
        if (!isFirstCalledPopup && !hasOtherPopupToShow(controller)) {
            debug("[LorveraManager] No popup is showing now. Call the popup now!");
            refreshPopupIfNeeded(controller);
        }
        else {
            debug("[LorveraManager] There is another popup ready to show. This popup will not be called.");
        }
    }

    private void refreshPopupIfNeeded(LorveraController controller){
        // Only popup-type controllers are refreshed. Others in the popup list are left alone.
        if(controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP){
            controller.refreshBanner();
        }
    }

    /**
     * True if any popup other than the given one still needs to show. With null, every popup
     * counts, so the result equals hasPopupNeedToShow.
     */
    private boolean hasOtherPopupToShow(LorveraController controller) {
        boolean bool = false;
        for (LorveraController currentController : LorveraManager.getInstance().popupControllers) {
            if (!currentController.equals(controller)) {
                if (currentController.isPopupNeedToShow()) {
                    bool = true;
                    break;
                }
            }
        }
        return bool;
    }

    /**
     * Stops at the first popup reporting isPopupNeedToShow. An empty list gives false.
     */
    private boolean hasPopupNeedToShow() {
        boolean bool = false;
        for (LorveraController currentController : LorveraManager.getInstance().popupControllers) {
            if (currentController.isPopupNeedToShow()) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * Used only by isVideoAutoPlayBlocked, which blocks auto-play while a popup is on screen
     * rather than while one is merely pending.
     */
    private boolean hasPopupShowing() {
        for (LorveraController controller : getInstance().popupControllers) {
            if (controller.isPopupShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A closing popup takes priority in both blocking queries and lets requests and auto-play go
     * ahead even if another popup is pending.
     */
    private boolean hasPopupClosing() {
        for (LorveraController controller : getInstance().popupControllers) {
            if (controller.isPopupClosing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the settings as JSON under "SettingObject" in the "LorveraSettings" file, the same
     * place loadSettings reads.
     */
    private void updateSettings(LorveraSettings setting){
        Gson gson = new Gson();
        String raw_response = gson.toJson(setting);
        
        debug("updateSettings() " + raw_response, this);
        // MODE_PRIVATE keeps the file readable only by this app's own uid.
        SharedPreferences settingsPreferences = appContext.getSharedPreferences("LorveraSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null ;

        if(settingsPreferences != null) {
            editor = settingsPreferences.edit();
        }
        if(settingsPreferences != null && editor != null){

            editor.putString("SettingObject",raw_response);

            // apply() writes to disk later but updates the in-memory preferences at once, so the
            // readSettings call right after sees the new object.
            editor.apply();
            readSettings();
        }

    }
    /**
     * A missing key gives an empty string, which Gson decodes to null, so readSettings falls back
     * to defaults. Only JsonSyntaxException is caught, and it also yields null.
     */
    private com.lorvera.sdk.core.modal.setting.LorveraSettings loadSettings() {
        debug("getSettingsFromSharedPreferences()", this);

        // check stored value
        SharedPreferences settingsPreferences = appContext.getSharedPreferences("LorveraSettings", Context.MODE_PRIVATE);
        LorveraSettings settings = null;

        if(settingsPreferences != null) {
            debug("getSettingsFromSharedPreferences(): settingsPreferences != null",this);
            try {
                Gson gson = new Gson();
                String response = settingsPreferences.getString("SettingObject","");
                settings = gson.fromJson(response,LorveraSettings.class);
            }
            catch(JsonSyntaxException e) {
                error("readSettings error", e, this);
            }
        }
        return settings;
    }

    /**
     * Copies the stored settings into manager flags, with fields equal to 1 meaning enabled. With
     * no settings the flags take defaults and remoteDebugMode keeps its last value. The location
     * timer is started here but never stopped here, and a changed geoTimeout does not reschedule a
     * timer that is already running.
     */
    private void readSettings() {
        debug("readSettings()",this);
        com.lorvera.sdk.core.modal.setting.LorveraSettings settingObject = loadSettings();
        if(settingObject == null) {
            debug("readSettings(): setting Object == null",this);

            // setting default value
            isWaitingForLaunchPopup = false;
            isAffiliateHandlingRefresh = false;
            isLocationEnabled = false;
            geoTimeoutSeconds = DEFAULT_GEO_TIMEOUT_SECONDS;
        }
        else{
            // Once the launch popup has been hidden, a later settings read cannot make
            // createBanner wait for it again.
            if (isPopupHiddenOnResume == false) {
                isWaitingForLaunchPopup = settingObject.getLaunchAppPopup() == 1;
            }
            isAffiliateHandlingRefresh = settingObject.getIsAffiliateHandleRefreshBanner() == 1;
            isLocationEnabled = settingObject.getEnableLocation() == 1;
            // A geoTimeout of 0 means unset. For example, 0 becomes 600 seconds and 300 stays 300.
            geoTimeoutSeconds = settingObject.getGeoTimeout() != 0 ? settingObject.getGeoTimeout() : DEFAULT_GEO_TIMEOUT_SECONDS;
            remoteDebugMode = settingObject.getDebugMode() == 1;
            // Re-applies the local flag so that a remote debugMode of 1 forces logging on.
            setDebug(localDebug);

            debug("readSettings(): mIsNeedToWaitPopup: " + isWaitingForLaunchPopup + "\n mIsAffiliateHandleRefreshBanner: " + isAffiliateHandlingRefresh + "\n mEnableLocation: " + isLocationEnabled + "\n remoteDebug: " + remoteDebugMode, this);
        }

        // The timer check keeps repeated settings reads from creating a second Timer.
        if(isLocationEnabled && locationTimer == null) {
            startLocationTimer();
        }
    }

    /**
     * Registers one receiver with LocalBroadcastManager, so only intents sent through
     * LocalBroadcastManager in this process reach it. Each action is mapped to its handler. The
     * flag is set before registration, so a second call returns early even if the first one fails
     * afterwards.
     */
    private static void registerReceivers() {
        if(receiversRegistered) {
            return;
        }
        receiversRegistered= true;

        if (debug) {
            debug("[LorveraManager] createBroadcastReceiver()");
        }
        IntentFilter intentFilter = new IntentFilter("kLorveraCloseInAppBrowserNotification");
        intentFilter.addAction("kLorveraShowInAppbrowserNotification");
        intentFilter.addAction("kLorveraClosePopupNotification");
        intentFilter.addAction("kLorveraHandleSettings");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("kLorveraShowVideoPlayerNotification");
        intentFilter.addAction("kLorveraCloseVideoPlayerNotification");
        intentFilter.addAction("kLorveraResumeAppNotification");
        intentFilter.addAction("kLorveraResignActiveNotification");
        intentFilter.addAction("kLorveraActivityFocusDidChange");
        intentFilter.addAction("kLorveraReloadBanner");
        LocalBroadcastManager.getInstance(getInstance().appContext).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("kLorveraCloseInAppBrowserNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER ");
                    }
                    getInstance().onCloseInAppBrowserNotification(intent);
                }
                else if (action.equals("kLorveraShowInAppbrowserNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_SHOW_INAPPBROWSER ");
                    }
                    getInstance().onShowInAppBrowserNotification(intent);
                }
                else if (action.equals("kLorveraClosePopupNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_POPUP");
                    }
                }
                else if (action.equals("kLorveraHandleSettings")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_HANDLE_SETTINGS");
                    }
                    // Another component can send this action after changing the stored settings to
                    // have the flags re-read.
                    LorveraManager.getInstance().readSettings();
                }
                else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : Intent.ACTION_SCREEN_ON");
                    }
                }
                else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : Intent.ACTION_SCREEN_OFF");
                    }
                }
                else if (action.equals("kLorveraShowVideoPlayerNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_SHOW_VideoPlayer ");
                    }
                    getInstance().onShowVideoPlayerNotification(intent);
                }
                else if (action.equals("kLorveraCloseVideoPlayerNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_VideoPlayer ");
                    }
                    getInstance().onCloseVideoPlayerNotification(intent);
                }
                else if (action.equals("kLorveraResumeAppNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : applicationDidBecomeActive ");
                    }
                    getInstance().onApplicationBecomeActive(intent);
                }
                else if (action.equals("kLorveraResignActiveNotification")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : applicationWillResignActive ");
                    }
                    getInstance().onApplicationResignActive(intent);
                }
                else if (action.equals("kLorveraActivityFocusDidChange")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_ACTIVITY_CHANGE ");
                    }
                    getInstance().onActivityFocusChanged(intent);
                }
                else if (action.equals("kLorveraReloadBanner")) {
                    if (debug) {
                        debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_REFRESH_BANNER ");
                    }
                    debug("[LorveraManager] BroadcastReceiver onReceive() : " + LorveraManager.getCurrentActivityClass());
                    getInstance().onReloadBannerNotification(intent);
                }
            }
        }, intentFilter);
    }

    /**
     * Looks up the popup whose model equals the serializable extra under the popup bean key.
     * Returns null when none matches.
     */
    private static LorveraController findPopupController(Intent intent) {
        for (LorveraController controller : getInstance().popupControllers) {
            if (controller.getLorveraModal().equals(intent.getSerializableExtra("lorvera_popup_lorvera_bean_key"))) {
                return controller;
            }
        }
        return null;
    }

    private void onCloseInAppBrowserNotification(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleCloseInAppBrowserNotification()");
        }
        if (getInstance().isShowingInAppBrowser) {
            getInstance().isShowingInAppBrowser = false;
        }
    }
    private void onShowInAppBrowserNotification(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleShowInAppBrowserNotification()");
        }
        if (getInstance().isShowingInAppBrowser == false) {
            getInstance().isShowingInAppBrowser = true;
            // Banners stay visible only when a popup is pending and affiliate refresh is on. For
            // example, pending popup plus affiliate on skips the hiding, and any other combination
            // hides them.
            if (!hasPopupNeedToShow() || !getInstance().isAffiliateHandlingRefresh) {
                hideAllBanners();
            }
        }
    }
    private void onActivityFocusChanged(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleActivtyChangeNotification()");
        }
    }
    private void onReloadBannerNotification(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleReloadBannerNotification()");
        }
        reloadBanners();
    }
    /**
     * Going to the background clears the browser, overlay and video flags and marks the launch
     * popup as not shown, so the next become-active can reload it. The location timer stops until
     * the app is active again.
     */
    private void onApplicationResignActive(Intent intent) {
        debug("[LorveraManager] applicationWillResignActive()");
        appWasActive = false;
        isLaunchPopupShown = false;
        isShowingInAppBrowser = false;
        isShowingOverlayView = false;
        isShowingVideoPlayer = false;
        debug("[LorveraManager] hide all banner & popup");
        hideAllBanners();
        stopLocationTimer();
    }
    private void onApplicationBecomeActive(Intent intent) {
        debug("[LorveraManager] applicationDidBecomeActive()" + ": mAppIsActive: " + appWasActive + ", mLaunchPopupShown: " + isLaunchPopupShown);
        // The resume popup reloads only after a real resignation, when it is not already shown and
        // was not skipped. Example: a resume after skipComingPopupResume goes to the else branch,
        // which clears the skip flag. If the app was already active, the skip flag is cleared as
        // well.
        if(!appWasActive && !isLaunchPopupShown && !skipPopupOnResume) {
            debug("[LorveraManager] start reload Popup");
            reloadResumePopup();
        }
        else
            skipPopupOnResume = false;

        // Restarts the timer that resignation stopped. startLocationTimer does nothing if one is
        // already running.
        if(isLocationEnabled) {
            startLocationTimer();
        }
        // Set last so the checks above see the state from before this resume.
        appWasActive = true;
    }

    private void onCloseVideoPlayerNotification(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleCloseVideoPlayerNotification()");
        }
        if (getInstance().isShowingVideoPlayer) {
            getInstance().isShowingVideoPlayer = false;
        }
    }

    /**
     * Only the false-to-true change hides the banners, so repeated show broadcasts do not hide
     * them again.
     */
    private void onShowVideoPlayerNotification(Intent intent) {
        if (debug) {
            debug("[LorveraManager] handleShowVideoPlayerNotification()");
        }
        if (getInstance().isShowingVideoPlayer == false) {
            getInstance().isShowingVideoPlayer = true;
            hideAllBanners();
        }
    }
    private void hideAllBanners() {
        if (debug) {
            debug("[LorveraManager] hideBanner() - hide banner " + bannerControllers);
        }
        for (LorveraController controller : bannerControllers) {
            controller.hideBanner();
        }
    }
    /**
     * Refreshes the first launch popup found while no popup is pending, then stops. Afterwards it
     * drops popups whose root activity was marked finished.
     */
    private void reloadResumePopup() {
        if (debug) {
            debug("[LorveraManager] reloadResumePopup() - reload Popup " + popupControllers);
        }
        for (LorveraController controller : popupControllers) {
            if (debug) {
                debug("[LorveraManager] reloadResumePopup() - find Popup in PopupControllersArray : "+ controller);
            }
            if (controller.mShouldShowWhenResume) {
                if (!hasPopupNeedToShow()) {
                    if (debug) {
                        debug("[LorveraManager] reloadResumePopup() - reload Popup " + controller);
                    }
                    controller.refreshBanner();
                    break;
                }
            }
        }
        removeInactivePopups();
    }
    /**
     * Reloads banners on the current screen and hides those elsewhere. Nothing happens while
     * refresh is affiliate-handled or a popup is pending. Controllers whose root activity is
     * finished are only marked, and removeInactiveBanners destroys and removes them after the
     * loop, so the list is not changed during iteration.
     */
    private void reloadBanners() {
        if (debug) {
            debug("[LorveraManager] reloadBanner() - reload Banner " + bannerControllers);
        }
        if (!isAffiliateHandlingRefresh && hasOtherPopupToShow(null)) {
            if (debug) {
                info("[LorveraManager] Popup is loading. Banner will not reload at this moment.");
            }
            return;
        }
        if (isAffiliateHandlingRefresh) {
            info("[LorveraManager] reloadBanner() - is affiliate handle the refresh banner");
            return;
        }

        // Read once before the loop. A null result marks every activity-rooted controller as
        // finished, and those are removed at the end.
        String h_currentActivity = getCurrentActivityClass();
        for (LorveraController controller : bannerControllers) {
            if (controller.getRootFragment() == null) {
                debug("[LorveraManager] (Activity) reloadBanner() - find banner in BannerControllersArray : "+ controller);

                Boolean h_isFinishing = true;
                if(controller.getRootActivity() == null){
                    h_isFinishing = true;
                }else{
                    h_isFinishing = controller.getRootActivity().isFinishing();
                }

                if((h_currentActivity == null) || (h_isFinishing == true) ){
                    debug("[LorveraManager] (Activity) reloadBanner() - checked the banner is finished " + controller + "\n currentActivity : " + h_currentActivity  +
                          "\n isFinishing : " +  h_isFinishing);
                    controller.setBannerRootActivityIsFinished(true);
                    continue;
                }


                if (controller.getRootActivity() != null &&
                    controller.getRootActivity().getClass().getName().equals(h_currentActivity) &&
                    !h_isFinishing) {
                    // A banner on screen still waits while a popup is pending, the app is
                    // inactive, or the browser or video player is showing.
                    if (hasPopupNeedToShow() || !isAppActive || isShowingInAppBrowser || isShowingVideoPlayer) {
                        error("[LorveraManager] (Activity) reloadBanner() - Popup is showing or App is non-active");
                        continue;
                    }
                    info("[LorveraManager] (Activity) reloadBanner() - checked the banner is showing on screen start to reload " + controller);
                    // Skipped if the controller is already auto-refreshing or loading, so one
                    // banner never gets two requests at once.
                    if (controller.isAutoRefreshStarted() == false && controller.isBannerLoading() == false) {
                        info("[LorveraManager] (Activity) reloadBanner() start reload banner!");
                        controller.refreshBanner();
                    }
                    else {
                        error("[LorveraManager] (Activity) reloadBanner() - banner  " + controller + " can not be reload since isAutoRefreshStarted : " + controller.isAutoRefreshStarted() + " isBannerLoading " + controller.isBannerLoading());
                    }
                }
                else if (!h_isFinishing) {
                    debug("[LorveraManager] (Activity) reloadBanner() - current activity changed will hide banner view");
                    controller.hideBanner();
                }
                else {
                    error("[LorveraManager] (Activity) reloadBanner() - fail during the condition. \n isPopupReadyToShown : " + hasPopupNeedToShow() + "\n mIsAppActive : " + isAppActive + "\n RootActivity : " + controller.getRootActivity().getClass().getName() + "\n currentActivity : " + h_currentActivity + "\n isFinishing : " +  h_isFinishing);
                }

            }
            else {
                debug("[LorveraManager] (Fragment) reloadBanner() - find banner in BannerControllersArray : "+ controller);
                if (controller != null && controller.getRootFragment() != null) {
                    debug("[LorveraManager] reloadBanner() - mController Root hashCode " + controller.getRootFragment().hashCode());
                }
                else {
                    debug("[LorveraManager] reloadBanner() - mController Root hashCode null");
                }

                Boolean h_isFinishing = true;
                if(controller.getRootActivity() == null){
                    h_isFinishing = true;
                }else{
                    h_isFinishing = controller.getRootActivity().isFinishing();
                }

                Boolean h_isRemoving = false;
                if (controller.getRootFragment() instanceof android.app.Fragment) {
                    h_isRemoving = ((android.app.Fragment)controller.getRootFragment()).isRemoving();
                } else if (controller.getRootFragment() instanceof Fragment) {
                    h_isRemoving = ((Fragment)controller.getRootFragment()).isRemoving();
                }


                // Fragment-rooted controllers are marked finished only by their activity
                // finishing. A missing current activity class does not remove them.
                if(h_isFinishing) {
                    debug("[LorveraManager] (Fragment) reloadBanner() - checked the banner is finished "
                          + controller
                          + "\n currentActivity : " + h_currentActivity
                          + "\n mCurrentFragment : " + currentFragment
                          + "\n isFinishing : " +  h_isFinishing);
                    controller.setBannerRootActivityIsFinished(true);
                    continue;
                }

                // Reloads only when the activity class and the fragment both match the current
                // screen. Any other live fragment controller has its banner hidden in the else
                // branch.
                if (controller.getRootActivity() != null &&
                    controller.getRootActivity().getClass().getName().equals(getCurrentActivityClass()) &&
                    controller.getRootFragment().equals(currentFragment) &&
                    !h_isFinishing) {
                    if (hasPopupNeedToShow() || !isAppActive || isShowingInAppBrowser || isShowingVideoPlayer) {
                        error("[LorveraManager] (Fragment) reloadBanner() - Popup is showing or App is non-active");
                        continue;
                    }
                    info("[LorveraManager] (Fragment) reloadBanner() - checked the banner is showing on screen start to reload " + controller);
                    if (controller.isAutoRefreshStarted() == false && controller.isBannerLoading() == false) {
                        info("[LorveraManager] (Fragment) reloadBanner() start reload banner!");
                        controller.refreshBanner();
                    }
                    else {
                        error("[LorveraManager] (Fragment) reloadBanner() - banner  " + controller + " can not be reload since isAutoRefreshStarted : " + controller.isAutoRefreshStarted() + " isBannerLoading " + controller.isBannerLoading());
                    }
                }
                else {
                    error("[LorveraManager] (Fragment) reloadBanner() - fail during the condition. \n isPopupReadyToShown : " + hasPopupNeedToShow() + "\n mIsAppActive : " + isAppActive + "\n RootActivity : " + controller.getRootActivity().getClass().getName() + "\n currentActivity : " + h_currentActivity + "\n controller fragment: " + controller.getRootFragment().getClass() + "\n currentFragment: " + (currentFragment == null ? null : currentFragment.getClass()) + "\n isFinishing : " +  h_isFinishing);
                    controller.hideBanner();
                }
            }
        }
        removeInactiveBanners();
    }

    /**
     * Hides and destroys each controller marked finished, then removes them together after the
     * loop.
     */
    private void removeInactiveBanners() {
        ArrayList<LorveraController> itemsToRemove = new ArrayList<>();
        for(LorveraController controller : bannerControllers){
            if(controller.mRootActivityIsFinished){
                itemsToRemove.add(controller);
                controller.hideBanner();
                controller.destroy();
            }
        }
        if (debug) {
            debug("[LorveraManager] handleNonActiveBanner() - remove non-active Banner form banner array : " + itemsToRemove);
        }
        bannerControllers.removeAll(itemsToRemove);
    }
    /**
     * The popup counterpart of removeInactiveBanners, using the same marked-finished rule.
     */
    private void removeInactivePopups() {
        ArrayList<LorveraController> itemsToRemove = new ArrayList<>();
        for(LorveraController controller : popupControllers){
            if(controller.mRootActivityIsFinished){
                itemsToRemove.add(controller);
                controller.hideBanner();
                controller.destroy();
            }
        }
        if (debug) {
            debug("[LorveraManager] handleNonActivePopup() - remove non-active Popup form banner array : " + itemsToRemove);
        }
        popupControllers.removeAll(itemsToRemove);
    }

    /**
     * Runs asynchronously. The result arrives in didAdvertisingIdReceived, which starts the
     * settings download.
     */
    private void fetchAdvertisingId() {
        LorveraAdvertisingIdGetter.getInstance(launchActivity).getAdvertisingId(this);
    }

    /**
     * Only video campaigns in the given activity have their position updated. Fragment-rooted ones
     * also need their root fragment to be the current fragment. Any exception, such as a null root
     * activity or video view, is logged and stops the rest of the loop.
     */
    private void updateBannerPositions(Activity activity){
        try {
            for (LorveraController controller : bannerControllers) {
                if (controller.getRootFragment() == null){
                    if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO){
                        if (controller.getRootActivity().equals(activity)) {
                            debug("[LorveraManager] updatebannerPosition() video Banner find: " + controller.adCode);
                            controller.lorveraView.getVideoView().bannerPositionUpdate();
                        }
                    }
                }
                else {
                    if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO){
                        if (controller.getRootActivity().equals(activity) && controller.getRootFragment().equals(currentFragment)) {
                            debug("[LorveraManager] updatebannerPosition() video Banner find: " + controller.adCode);
                            controller.lorveraView.getVideoView().bannerPositionUpdate();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            error("[LorveraManager] Error", e);
        }
    }

    /**
     * Only while the overlay flag is set, every banner controller's view is asked to resume its
     * overlay. The flag itself stays as it is here.
     */
    private void onBackButtonPressed() {
        debug("[LorveraManager] backButtonDidPress()");
        if (this.isShowingOverlayView) {
            for (LorveraController controller : this.bannerControllers) {
                controller.lorveraView.resumeTheOverlayView();
            }
        }
    }

    /**
     * Checks in a fixed order and clears the first set flag it reports. Example: with both the
     * browser and the video flags set, the first call returns true and clears the browser flag,
     * the second returns true and clears the video flag, and a third falls through to the popup
     * checks. A closing popup permits the request even if another popup is pending.
     */
    private boolean isBannerRequestPaused() {
        debug("[LorveraManager] isNeedToPauseBannerRequest()");
        if (getInstance().isShowingInAppBrowser == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the in-app browser is showing before. The request will be stopped.");
            getInstance().isShowingInAppBrowser = false;
            return true;
        }
        if (getInstance().isShowingVideoPlayer == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the Click-to-Video Player is showing before. The request will be stopped.");
            getInstance().isShowingVideoPlayer = false;
            return true;
        }
        if (getInstance().isShowingOverlayView == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the overlay view is showing. The request will be stopped.");
            getInstance().isShowingOverlayView = false;
            return true;
        }
        if (getInstance().hasPopupClosing() == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the popup is closing now. The request will be started.");
            return false;
        }
        else if (getInstance().hasPopupNeedToShow() == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the popup is now calling. The request will be stopped.");
            return true;
        }
        else {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - No interrupt progress. The request will be started.");
            return false;
        }
    }

    /**
     * Same order as isBannerRequestPaused, but no flag is cleared and a popup blocks only while it
     * is showing.
     */
    private boolean isVideoAutoPlayBlocked() {
        debug("[LorveraManager] isNeedToPauseBannerRequest()");
        if (getInstance().isShowingInAppBrowser == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the in-app browser is showing before. The request will be stopped.");
            return true;
        }
        if (getInstance().isShowingVideoPlayer == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the Click-to-Video Player is showing before. The request will be stopped.");
            return true;
        }
        if (getInstance().isShowingOverlayView == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the overlay view is showing. The request will be stopped.");
            return true;
        }
        if (getInstance().hasPopupClosing() == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the popup is closing now. The request will be started.");
            return false;
        }
        else if (getInstance().hasPopupShowing() == true) {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - the popup is . The request will be stopped.");
            return true;
        }
        else {
            debug("[LorveraManager] isNeedToPauseBannerRequest() - No interrupt progress. The request will be started.");
            return false;
        }
    }

    /**
     * Though callers use this as a test, it also acts on the first match. A LorveraVideoView with
     * getViewState() == STATE_EXPANDED gets its close button clicked, and a LorveraBannerView with an expanded
     * view has its overlay resumed. Only these exact classes count, not subclasses. Any exception,
     * including a failed Class.forName, yields false.
     */
    private boolean dismissLorveraView(View view) {
        try {
            if (view.getClass().equals(Class.forName("com.lorvera.sdk.core.view.LorveraVideoView"))) {
                LorveraVideoView lorveraVideoView = (LorveraVideoView) view;
                if (lorveraVideoView.getViewState() == LorveraVideoView.STATE_EXPANDED) {
                    lorveraVideoView.didClickCloseButton();
                    debug("[LorveraManager] isLorveraBannerView() " + view.getClass().getName());
                    return true;
                }
            }
            else if (view.getClass().equals(Class.forName("com.lorvera.sdk.core.view.LorveraBannerView"))) {
                LorveraBannerView lorveraBannerView = (LorveraBannerView) view;
                if (lorveraBannerView.expandedView != null) {
                    lorveraBannerView.resumeTheOverlayView();
                    debug("[LorveraManager] isLorveraBannerView() " + view.getClass().getName());
                    return true;
                }
            }
        }
        catch (Exception e) {
        }

        return false;
    }

    /**
     * Depth-first walk that stops at the first view dismissLorveraView handled. One call therefore
     * closes or resumes at most one view and leaves the views after it untouched.
     */
    private boolean containsLorveraView(View view) {
        if (dismissLorveraView(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int j = 0; j < viewGroup.getChildCount(); ++j) {
                View child = viewGroup.getChildAt(j);
                if (containsLorveraView(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the window's content view depth-first through containsLorveraView. The cast throws
     * ClassCastException if that view is not a FrameLayout.
     */
    private boolean isOverlappedOnActivity(Activity activity) {
        debug("[LorveraManager] isLorveraBannerOverlappedOnApplication() " + activity.getClass().getName());

        FrameLayout mainView = (FrameLayout) activity.getWindow().findViewById(android.R.id.content);
        return containsLorveraView(mainView);
    }

    /**
     * Accepted by set with the fade-in direction key, which stores the value on the controller.
     */
    public enum LorveraBannerFadeinDirection {
        LorveraBannerFadeinDirectionNone,
        LorveraBannerFadeinDirectionFromTop,
        LorveraBannerFadeinDirectionFromBottom,
    }

    /**
     * Accepted by set with the fade-out direction key, which passes the value to the controller's
     * setter.
     */
    public enum LorveraBannerFadeoutDirection {
        LorveraBannerFadeoutDirectionNone,
        LorveraBannerFadeoutDirectionToTop,
        LorveraBannerFadeoutDirectionToBottom,
    }

    /**
     * Requests settings for the received advertising id. On success they are stored and read again
     * through updateSettings. On error the failure is only logged, so previously stored settings
     * stay in effect.
     */
    @Override
    public void didAdvertisingIdReceived(LorveraAdvertisingIdGetter getter) {
        if (debug) {
            debug("[LorveraManager] didAdvertisingIdReceived (for settings)");
        }
        LorveraNetworkManager.getInstance(appContext).getSetting(getter.getAdvertisingId(), new LorveraNetworkManagerListener() {
            @Override
            public void onSuccess(com.lorvera.sdk.core.modal.setting.LorveraSettings setting) {
                updateSettings(setting);
            }

            @Override
            public void onError(Exception e) {
                debug("Get setting error", e, this);
            }
        });
    }

}
