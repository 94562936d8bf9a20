// Stand-in for the Vpon SDK's VponAdListener: ad events; every method does nothing unless overridden.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
