// Stand-in for Google Mobile Ads' BaseAdView: a banner view. loadAd shows a placeholder ad of the set size and
// reports loaded, then impression; a tap reports clicked, opened, left application and closed. A request without
// ad unit id or size fails with ERROR_CODE_INVALID_REQUEST. All callbacks run on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import stubs.ads.AdPlaceholder;

public abstract class BaseAdView extends FrameLayout {
    private static final int COLOR = 0xFF1E88E5;

    private String adUnitId;
    protected AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and nothing is fetched, so this stub never fails with NO_FILL or
     * NETWORK_ERROR as the SDK can.
     */
    public void loadAd(AdRequest request) {
        AdPlaceholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // The SDK throws IllegalStateException from loadAd when the ad unit id or size is
                // unset; this stub reports it later to the listener instead.
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                    if (adListener != null) {
                        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                                "Missing ad unit id or ad size.", "com.google.android.gms.ads");
                        adListener.onAdFailedToLoad(error);
                        adListener.onAdFailedToLoad(error.getCode());
                    }
                    return;
                }
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                int w = adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
                int h = Math.round((adSize.getHeight() < 0 ? 50 : adSize.getHeight()) * density);
                addView(AdPlaceholder.view(getContext(), COLOR, new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onAdClicked();
                            adListener.onAdOpened();
                            adListener.onAdLeftApplication();
                            adListener.onAdClosed();
                        }
                    }
                }), new LayoutParams(w, h, Gravity.CENTER));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                AdPlaceholder.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && adListener != null) {
                            adListener.onAdImpression();
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
