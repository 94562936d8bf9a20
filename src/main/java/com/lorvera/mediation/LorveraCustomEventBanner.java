/*
 * Loads a Lorvera banner when the Google mediation layer asks for one and turns the controller's
 * callbacks into CustomEventBannerListener calls. requestBannerAd fixes a shared banner width,
 * reads the ad code from the server parameter, builds a LorveraController with an anonymous
 * listener and starts loading. When the banner loads it is wrapped in a centring layout and handed
 * to the mediation listener. Video campaigns also register a local broadcast receiver that passes
 * banner position updates to the video view. onDestroy releases the controller and that receiver,
 * and mute or fullscreen changes are rebroadcast locally under fixed action names.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts Lorvera banners to the Google mediation custom event interface. Each instance holds at
 * most one controller and one position receiver.
 */
public class LorveraCustomEventBanner implements CustomEventBanner {
    /**
     * Tag for the Log.v calls, which run only while debug is true.
     */
    private String logTag = "Lorvera Google Mediation (Banner)";
    /**
     * Static and public, so one switch governs logging in every banner instance, and setDebugMode
     * also forwards it to LorveraController.
     */
    public static boolean debug = false;
    /**
     * Replaced on each requestBannerAd, so onDestroy reaches only the most recently created
     * controller.
     */
    private LorveraController adController;
    /**
     * Non-null exactly while a position receiver is registered; it also serves as the flag that
     * stops a second registration.
     */
    private BroadcastReceiver bannerPositionReceiver;
    /**
     * Kept alongside the receiver so that the same LocalBroadcastManager instance is used to
     * unregister it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the width computed by the first request is reused by every later request in the
     * process, with zero meaning not yet computed. Code outside the adapter can preset it, and any
     * nonzero value then skips the calculation.
     */
    public static float bannerWidth = 0;

    // Set debug mode
    public static void setDebugMode(boolean isDebugMode)
    {
        // Static, so this switches logging for every banner instance and for the Lorvera controller
        // together.
        debug = isDebugMode;
        LorveraController.setDebuggingMode(isDebugMode);
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy arriving before any requestBannerAd has created a
        // controller.
        if (adController != null)
        {
            adController.destroy();
        }
        // Runs even without a controller; the helper does nothing if no receiver was registered.
        unregisterBannerPositionReceiver();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // The mediation context must be an Activity, or the cast throws ClassCastException; the
        // activity supplies the display metrics, the wrapping layout and the controller's host.
        final Activity activity = (Activity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width is chosen once: half the screen width in landscape, the full width in portrait.
        // For example, 1920x1080 pixels gives 960 and 1080x1920 gives 1080, and a square screen
        // counts as portrait.
        if (bannerWidth == 0) {
            int width = metrics.widthPixels > metrics.heightPixels
                    ? metrics.widthPixels / 2
                    : metrics.widthPixels;
            bannerWidth = width;
        }

        if(debug){Log.v(logTag, "LorveraCustomEventBanner called");}

        Map<String, String> map = new HashMap<String, String>();
        // serverParameter is read as key=value pairs joined by "&", e.g. "adCode=x&k=v". A pair
        // with no value is skipped, and a repeated key keeps its last value.
        for ( String param : serverParameter.split("&")) {
            // Splitting on every "=" cuts short a value that itself contains "=", so "adCode=a=b"
            // stores "a".
            String[] pair = param.split("=");
            if (pair.length > 1) {
                map.put(pair[0], pair[1]);
            }
        }
        // Null if the parameter had no adCode pair, and that null is passed on to the controller
        // unchanged.
        String adCode = map.get("adCode");
        if(debug){Log.v(logTag, "width = " + bannerWidth);}

        LorveraControllerListener controllerListener = new LorveraControllerListener() {
            @Override
            public void didLoadBanner(LorveraController controller) {
                super.didLoadBanner(controller);
                if(debug){Log.v(logTag, "didLoadBanner");}

                // The Lorvera view is wrapped so it sits centred horizontally in whatever width the
                // mediation layer gives it.
                LinearLayout layout = new LinearLayout(activity);
                layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                // The wrapper, not the Lorvera view itself, is what onAdLoaded receives.
                layout.addView(controller.lorveraView);

                if(debug){Log.v(logTag, "banner added!");}
                listener.onAdLoaded(layout);

                if(debug){Log.v(logTag, "onAdLoaded called!");}

                // Only video campaigns need position updates, so only they register the receiver,
                // and it is created once per adapter instance even if several video banners load.
                if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
                    registerBannerPositionReceiver(activity,controller);
                }
            }

            @Override
            public void didShowBanner(LorveraController controller) {
                super.didShowBanner(controller);
                if(debug){Log.v(logTag, "didShowBanner");}
            }

            @Override
            public void didHideBanner(LorveraController controller) {
                super.didHideBanner(controller);
                if(debug){Log.v(logTag, "didHideBanner");}
                // Hiding the banner is reported as onAdClosed, while showing it reports nothing to
                // the mediation listener.
                listener.onAdClosed();
            }

            @Override
            public void didLoadFailed(LorveraController controller) {
                super.didLoadFailed(controller);
                if(debug){Log.v(logTag, "didLoadFailed");}
                // A load failure maps to ERROR_CODE_INTERNAL_ERROR and openNoAdCallback below maps
                // to ERROR_CODE_NO_FILL, so the mediation layer can tell an error from an empty
                // fill.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);

            }

            @Override
            public void didClick(LorveraController controller, String clickUrl) {
                super.didClick(controller, clickUrl);
                if(debug){Log.v(logTag, "didClick");}
                listener.onAdClicked();

            }

            @Override
            public void openNoAdCallback(LorveraController controller) {
                super.openNoAdCallback(controller);
                if(debug){Log.v(logTag, "openNoAdCallback");}
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);

            }

            @Override
            public void openInAppCallback(LorveraController controller, String clickUrl) {
                super.openInAppCallback(controller, clickUrl);
                if(debug){Log.v(logTag, "openInAppCallback");}
            }

            @Override
            public void didShowInAppBrowser(LorveraController controller, String clickUrl) {
                super.didShowInAppBrowser(controller, clickUrl);
                if(debug){Log.v(logTag, "didShowInAppBrowser");}
            }

            @Override
            public void didCloseInAppBrowser(LorveraController controller, String clickUrl) {
                super.didCloseInAppBrowser(controller, clickUrl);
                if(debug){Log.v(logTag, "didCloseInAppBrowser");}

            }

            @Override
            public void didVideoPlayerMuteStatusChanged(LorveraController controller, boolean isMuted) {
                // These state changes are not passed to the mediation listener. They are
                // rebroadcast through LocalBroadcastManager on the application context, so any
                // receiver in the same process registered for these action names hears them.
                if(debug){Log.v(logTag, "didVideoPlayerMuteStatusChanged");}
                if (isMuted) {
//                    mute
                    Intent intent = new Intent("mLorveraVideoPlayerMuteNotification");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                } else {
//                    unmute
                    Intent intent = new Intent("mLorveraVideoPlayerUnmuteNotification");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void lorveraBannerIsChangeToFullscreenMode(LorveraController controller, boolean isFullscreen) {
                if(debug){Log.v(logTag, "lorveraBannerIsChangeToFullscreenMode");}
                if (isFullscreen) {
//                    expand
                    Intent intent = new Intent("mLorveraVideoPlayerExpandFullscreenNotification");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                } else {
//                  collapse
                    Intent intent = new Intent("mLorveraVideoPlayerCollapseFullscreenNotification");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                }
            }
        };

        // The controller gets the shared bannerWidth and the full screen height from LorveraUtil.
        adController = new LorveraController(
                controllerListener,
                activity,
                "hm_mediation_banner", adCode,
                bannerWidth, LorveraUtil.getScreenHeight(activity),
                false
        );
        // Loading starts here, and every outcome arrives later through controllerListener.
        adController.loadAd();
        if(debug){Log.v(logTag, "LorveraBannerController created with adcode: "+ map.get("adCode") +".");}


    }

    /**
     * Registers on the application context's LocalBroadcastManager, not on the activity. The
     * controller captured here stays the one updated until unregister, even if later loads create
     * new controllers.
     */
    private void registerBannerPositionReceiver(Activity activity, final LorveraController lorveraController) {
        if (bannerPositionReceiver == null) {
            bannerPositionReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals("mLorveraVideoPlayerBannerPositionNotification"))
                    {
                        // The chain of null checks skips the update when the controller has no
                        // view or no video view at that moment.
                        if (lorveraController != null && lorveraController.lorveraView != null && lorveraController.lorveraView.getVideoView() != null) {
                            lorveraController.lorveraView.getVideoView().bannerPositionUpdate();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("mLorveraVideoPlayerBannerPositionNotification");
            broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            broadcastManager.registerReceiver(bannerPositionReceiver, filter);
        }
    }

    private void unregisterBannerPositionReceiver() {
        if (bannerPositionReceiver != null)
        {
            // Clearing both fields lets a later video load register a fresh receiver.
            broadcastManager.unregisterReceiver(bannerPositionReceiver);
            broadcastManager = null;
            bannerPositionReceiver = null;
        }
    }
}
