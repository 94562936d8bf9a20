/*
 * Loads a Lorvera popup for the Google mediation interstitial flow and maps the controller's
 * callbacks onto CustomEventInterstitialListener. requestInterstitialAd reads the ad code from the
 * server parameter, stores an anonymous listener and a LorveraController in fields and starts
 * loading. onAdLoaded tells the mediation layer it may later call showInterstitial, which asks the
 * same controller to display the popup. Show, hide, click and two kinds of failure are reported to
 * the listener, while mute and fullscreen changes are rebroadcast locally under fixed action
 * names. onDestroy destroys the controller and clears the field.
 */
package com.lorvera.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts Lorvera popups to the Google mediation interstitial interface. The popup is loaded by
 * requestInterstitialAd and displayed later by showInterstitial.
 */
public class LorveraCustomEventInterstitial implements CustomEventInterstitial {
    /**
     * Held in a field for the life of the request; it is the object the controller calls back
     * into.
     */
    private LorveraControllerListener controllerListener;
    /**
     * Set only by requestInterstitialAd, so showInterstitial and onDestroy both depend on a
     * request having run first.
     */
    private LorveraController adController;
    private String logTag = "Lorvera Google Mediation (Popup)";
    /**
     * Static and separate from the banner adapter's own debug flag; setDebugMode sets this one and
     * the controller's debugging mode.
     */
    public static boolean debug = false;

    // Set debug mode
    public static void setDebugMode(boolean isDebugMode)
    {
        debug = isDebugMode;
        LorveraController.setDebuggingMode(isDebugMode);
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // The context must be an Activity, or the cast throws ClassCastException.
        final Activity activity = (Activity) context;

        Map<String, String> map = new HashMap<String, String>();
        // Same "key=value&key=value" format as the banner adapter. A pair with no value is skipped,
        // and a repeated key keeps its last value.
        for ( String param : serverParameter.split("&")) {
            // As in the banner parser, a value containing "=" is cut at its first "=", and a
            // missing adCode leaves adCode null.
            String[] pair = param.split("=");
            if (pair.length > 1) {
                map.put(pair[0], pair[1]);
            }
        }
        String adCode = map.get("adCode");
        controllerListener = new LorveraControllerListener() {
            @Override
            public void didLoadBanner(LorveraController controller) {
                super.didLoadBanner(controller);
                if(debug){Log.v(logTag, "didLoadBanner");}
                // For a popup a successful load only signals readiness, and nothing appears until
                // showInterstitial.
                listener.onAdLoaded();
                if(debug){Log.v(logTag, "onAdLoaded called!");}
            }

            @Override
            public void didShowBanner(LorveraController controller) {
                super.didShowBanner(controller);
                if(debug){Log.v(logTag, "didShowBanner");}
                // Unlike the banner adapter, showing the popup is reported as onAdOpened, and
                // hiding it as onAdClosed below.
                listener.onAdOpened();
            }
            @Override
            public void didHideBanner(LorveraController controller) {
                super.didHideBanner(controller);
                if(debug){Log.v(logTag, "didHideBanner");}
                listener.onAdClosed();
            }

            @Override
            public void didLoadFailed(LorveraController controller) {
                super.didLoadFailed(controller);
                if(debug){Log.v(logTag, "didLoadFailed");}
                // ERROR_CODE_INTERNAL_ERROR here for a failed load, against ERROR_CODE_NO_FILL for
                // openNoAdCallback below.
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
                // Closing the in-app browser does not report onAdClosed; only didHideBanner does.
            }

            @Override
            public void didVideoPlayerMuteStatusChanged(LorveraController controller, boolean isMuted) {
                if (isMuted) {
                    // mute
                    Intent intent = new Intent("mLorveraVideoPlayerMuteNotification");
                    // The application context comes from the controller's root activity rather
                    // than a captured local, but the action names match the banner adapter's
                    // broadcasts.
                    LocalBroadcastManager.getInstance(controller.getRootActivity().getApplicationContext()).sendBroadcast(intent);
                } else {
                    // unmute
                    Intent intent = new Intent("mLorveraVideoPlayerUnmuteNotification");
                    LocalBroadcastManager.getInstance(controller.getRootActivity().getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void lorveraBannerIsChangeToFullscreenMode(LorveraController controller, boolean isFullscreen) {

                if (isFullscreen) {
                    // expand
                    Intent intent = new Intent("mLorveraVideoPlayerExpandFullscreenNotification");
                    LocalBroadcastManager.getInstance(controller.getRootActivity().getApplicationContext()).sendBroadcast(intent);
                } else {
                    // collapse
                    Intent intent = new Intent("mLorveraVideoPlayerCollapseFullscreenNotification");
                    LocalBroadcastManager.getInstance(controller.getRootActivity().getApplicationContext()).sendBroadcast(intent);
                }
            }
        };
        if (debug) {
            Log.d(logTag, "start creating popup!");
        }
        // Unlike the banner's constructor call, no width or height is passed here.
        adController = new LorveraController(controllerListener, activity, "hm_mediation_popup", adCode,false, false,false);
        adController.loadAd();
    }

    @Override
    public void showInterstitial() {
        if (debug) {
            Log.d(logTag, "showInterstitial");
        }
        // Must come after requestInterstitialAd and before onDestroy, because adController is used
        // directly.
        adController.showPopup();
    }

    @Override
    public void onDestroy() {
        if(debug){Log.d(logTag, "Mediation destroy()");}
        // The same ordering holds here: a controller must exist. Setting the field to null
        // afterwards releases the reference.
        adController.destroy();
        adController = null;
    }

    @Override
    public void onPause() {

    }
    @Override
    public void onResume() {

    }


}
