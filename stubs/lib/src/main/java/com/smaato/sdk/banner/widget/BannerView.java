// Stand-in for Smaato's BannerView: loadAd shows a placeholder ad of the given size and reports loaded, then
// impression; a tap reports clicked. Without an ad space id the load fails with INVALID_REQUEST. Events run on
// the main thread.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;

import stubs.ads.AdPlaceholder;

public class BannerView extends FrameLayout {
    private static final int COLOR = 0xFF2E7D32;

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private EventListener eventListener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the interval and the banner never reloads by itself, unlike Smaato's
     * BannerView, which reloads at the interval it is given.
     */
    public void setAutoReloadInterval(AutoReloadInterval interval) {
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * No network request is made here: any ad space id that is not empty gives a placeholder, so
     * NO_AD_AVAILABLE and onAdTTLExpired never fire, unlike Smaato.
     */
    public void loadAd(final String adSpaceId, final BannerAdSize size) {
        AdPlaceholder.MAIN.post(() -> {
            if (destroyed || eventListener == null) {
                return;
            }
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                eventListener.onAdFailedToLoad(this, BannerError.INVALID_REQUEST);
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(AdPlaceholder.view(getContext(), COLOR, () -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(this);
                }
            }), new LayoutParams(Math.round(size.width * density), Math.round(size.height * density), Gravity.CENTER));
            eventListener.onAdLoaded(this);
            AdPlaceholder.MAIN.post(() -> {
                if (!destroyed && eventListener != null) {
                    eventListener.onAdImpression(this);
                }
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
