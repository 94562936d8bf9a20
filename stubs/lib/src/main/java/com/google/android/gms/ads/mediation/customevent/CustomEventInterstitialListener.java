// Stand-in for Google Mobile Ads' CustomEventInterstitialListener: what a custom interstitial event reports back.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
