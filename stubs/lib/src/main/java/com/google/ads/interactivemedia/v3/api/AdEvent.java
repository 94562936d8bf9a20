// Stand-in for IMA's AdEvent: an ad playback event reported to AdEventListeners.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED,
        CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, PAUSED, RESUMED, CLICKED
    }

    AdEventType getType();
}
