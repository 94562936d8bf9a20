// Stand-in for IMA's AdsLoader: tells its listeners when an AdsManager has loaded.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    void addAdsLoadedListener(AdsLoadedListener listener);
}
