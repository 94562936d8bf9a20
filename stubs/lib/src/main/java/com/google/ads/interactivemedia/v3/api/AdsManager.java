// Stand-in for IMA's AdsManager: plays the loaded ads and reports their events.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void start();

    void destroy();
}
