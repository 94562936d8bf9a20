// Stand-in for ExoPlayer's extension-ima ImaAdsLoader: an ExoPlayer AdsLoader that plays one placeholder pre-roll.
// When the AdsMediaSource starts it, it tells ExoPlayer there are no ad breaks in the media (so the content itself
// plays) and hands the IMA AdsLoadedListeners a placeholder AdsManager. That manager reports LOADED; on start() it
// reports CONTENT_PAUSE_REQUESTED and STARTED and shows a placeholder ad over the player for 3 seconds, then reports
// the quartiles, COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. A tap on the ad reports CLICKED. The
// ad tag is never requested. Everything runs on the main thread.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.ads.AdPlaceholder;

public final class ImaAdsLoader implements com.google.android.exoplayer2.source.ads.AdsLoader {
    private static final int COLOR = 0xFF6A1B9A;
    private static final long AD_DURATION_MS = 3000;

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(context, adTagUri);
        }
    }

    private final Context context;
    private final AdMediaInfo adMediaInfo;
    private final List<AdsLoader.AdsLoadedListener> adsLoadedListeners = new ArrayList<>();
    private final AdsLoader adsLoader = adsLoadedListeners::add;
    /**
     * Loads and plays nothing and reports fixed progress and volume, where the library's player
     * follows the ExoPlayer that plays the ad.
     */
    private VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void pauseAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void release() {
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return new VideoProgressUpdate(0, AD_DURATION_MS);
        }

        @Override
        public int getVolume() {
            return 100;
        }
    };
    private final AdDisplayContainer adDisplayContainer = new AdDisplayContainer() {
        @Override
        public VideoAdPlayer getPlayer() {
            return videoAdPlayer;
        }

        @Override
        public void setPlayer(VideoAdPlayer player) {
            videoAdPlayer = player;
        }
    };
    private PlaceholderAdsManager adsManager;

    private ImaAdsLoader(Context context, Uri adTagUri) {
        this.context = context;
        this.adMediaInfo = new AdMediaInfo(String.valueOf(adTagUri));
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    /**
     * Ignores the player; the library keeps it and needs it set before the content is prepared.
     */
    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
        if (adsManager != null) {
            adsManager.destroy();
        }
    }

    /**
     * Ignored here; the library uses the content types to pick which ad media to request.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, final Object adsId,
                      final AdViewProvider adViewProvider, final EventListener eventListener) {
        AdPlaceholder.MAIN.post(() -> {
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            if (adsManager != null) {
                return; // the pre-roll plays once per loader
            }
            adsManager = new PlaceholderAdsManager(adViewProvider.getAdViewGroup(), eventListener);
            for (AdsLoader.AdsLoadedListener listener : new ArrayList<>(adsLoadedListeners)) {
                listener.onAdsManagerLoaded(() -> adsManager);
            }
            adsManager.report(AdEvent.AdEventType.LOADED);
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        // Only removes the ad view: the timer still fires and reports the remaining events, where
        // the library pauses the ad and saves the playback state.
        if (adsManager != null) {
            adsManager.removeAd();
        }
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    /**
     * Ignored here; the library marks the ad as failed so that playback goes on.
     */
    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }

    private final class PlaceholderAdsManager implements AdsManager {
        private final ViewGroup adViewGroup;
        private final EventListener eventListener;
        private final List<AdEvent.AdEventListener> adEventListeners = new ArrayList<>();
        private View adView;
        private final Runnable finish = () -> {
            report(AdEvent.AdEventType.FIRST_QUARTILE);
            report(AdEvent.AdEventType.MIDPOINT);
            report(AdEvent.AdEventType.THIRD_QUARTILE);
            videoAdPlayer.stopAd(adMediaInfo);
            removeAd();
            report(AdEvent.AdEventType.COMPLETED);
            report(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            report(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        };

        PlaceholderAdsManager(ViewGroup adViewGroup, EventListener eventListener) {
            this.adViewGroup = adViewGroup;
            this.eventListener = eventListener;
        }

        /**
         * Drops the listener, so no error is ever reported, unlike the IMA manager.
         */
        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            // the placeholder ad never fails
        }

        @Override
        public void addAdEventListener(AdEvent.AdEventListener listener) {
            adEventListeners.add(listener);
        }

        @Override
        public void start() {
            if (adView != null) {
                return;
            }
            report(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            adView = AdPlaceholder.view(context, COLOR, () -> {
                report(AdEvent.AdEventType.CLICKED);
                eventListener.onAdClicked();
            });
            if (adViewGroup != null) {
                adViewGroup.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            videoAdPlayer.loadAd(adMediaInfo, null);
            videoAdPlayer.playAd(adMediaInfo);
            report(AdEvent.AdEventType.STARTED);
            AdPlaceholder.MAIN.postDelayed(finish, AD_DURATION_MS);
        }

        @Override
        public void destroy() {
            AdPlaceholder.MAIN.removeCallbacks(finish);
            removeAd();
        }

        void removeAd() {
            if (adView != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }

        void report(final AdEvent.AdEventType type) {
            AdEvent event = new AdEvent() {
                @Override
                public AdEventType getType() {
                    return type;
                }

                @Override
                public String toString() {
                    return "AdEvent[type=" + type + "]";
                }
            };
            for (AdEvent.AdEventListener listener : new ArrayList<>(adEventListeners)) {
                listener.onAdEvent(event);
            }
        }
    }
}
