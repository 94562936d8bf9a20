/*
 * Manages one AdMob AdView. loadBottomBanner creates it hidden inside a given LinearLayout and
 * requests an ad. On load it fades the view in and, after a delay, reports its height to an
 * optional callback. On failure it reports height 0 and calls the OpenX listener's onAdFail.
 * release destroys the view, after which loadBottomBanner can build a new one.
 */
package com.elrilor.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zentetec.on.pubs.globalApp;
import com.elrilor.OpenX;

public class AdmobBottomBannerController {

    private Context _context;
    private AdView _admobanner;
    private String _adUnitId;

    /**
     * Told about load failures; null is allowed and skips that call.
     */
    private OpenX.OnOpenXOperationListener _opxListener;

    public AdmobBottomBannerController(Context context, String adunitid, OpenX.OnOpenXOperationListener opxListener) {
        _context = context;
        _opxListener = opxListener;
        _admobanner = null;
        _adUnitId = adunitid;
    }

    /**
     * Does nothing if the context is a finishing activity or a banner already exists, so each
     * controller holds at most one AdView until release.
     */
    public void loadBottomBanner(LinearLayout rootView, final AdSize size, final OpenX.ADheightInterface heightCallbackInterface) {

        if (_context instanceof Activity) {
            Activity act = (Activity) _context;
            if (act.isFinishing())
                return;
        }

        if (_admobanner != null)
            return;

        _admobanner = new AdView(_context);
        rootView.addView(_admobanner);
        // Keep the ad hidden until it is loaded
        _admobanner.setVisibility(View.GONE);
        _admobanner.setAlpha(0f);
        _admobanner.setAdSize(size);
        _admobanner.setAdUnitId(_adUnitId);
        // Set the layout parameters of the AdView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _admobanner.setLayoutParams(params);
        _admobanner.setBackgroundColor(Color.WHITE);
        // Register an AdListener with the AdView to receive ad loading and error events
        // callback.
        _admobanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (_admobanner == null)
                            return;

                        int banner_height = _admobanner.getMeasuredHeight();

                        Log.d("opx", "AdmobBottomBannerController : onAdLoaded() : banner_height = " + banner_height);

                        if (heightCallbackInterface != null) {
                            // An unmeasured banner falls back to a 320:50 ratio of the screen
                            // width; for example, 1080 px wide gives (int) 168.75 = 168. This path
                            // requires the context to be an Activity whose Application is a
                            // globalApp.
                            if (banner_height <= 0) {
                                globalApp globalPub = (globalApp) ((Activity) _context).getApplication();
                                int normalHeight = (int) (globalPub._screenWidth * 50.0f / 320.0f);
                                heightCallbackInterface.callback(normalHeight);
                            } else {
                                heightCallbackInterface.callback(banner_height);
                            }
                        }

                    }
                }, 1500);
                // Now that an ad has been loaded, show the ad view.

                _admobanner.setVisibility(View.VISIBLE);
                // Fades in from the alpha 0 set at creation.
                _admobanner.animate().alpha(1f);
            }

            @Override
            public void onAdFailedToLoad(int i) {

                super.onAdFailedToLoad(i);
                if (heightCallbackInterface != null) {
                    //no banner loaded
                    heightCallbackInterface.callback(0);
                }

                if (_opxListener != null) {
                    //let's try on Openx if Admob ad delivery fails
                    _opxListener.onAdFail();
                }

            }

        });

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        _admobanner.loadAd(adRequest);

    }

    /**
     * Destroys the view and clears the field, so a pending height check returns early and a later
     * load may create a new banner.
     */
    public void release() {
        if (_admobanner != null) {
            _admobanner.destroy();
            _admobanner = null;
        }
    }

}
