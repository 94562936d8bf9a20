// Stand-in for the Vpon SDK's VponNativeAd: loadAd hands the native-ad listener placeholder ad data (no image
// URLs) on the main thread, or reports INVALID_REQUEST with an empty license key. DownloadImagesTask
// downloads nothing: each requested image is a solid colour drawable.
package com.vpon.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import stubs.ads.AdPlaceholder;

public class VponNativeAd {
    private final String licenseKey;
    private VponAdListener adListener;
    private OnNativeAdLoadedListener nativeAdLoadedListener;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    public interface ImageDownloadListener {
        void onDownloadSuccess(HashMap<String, Drawable> images);

        void onDownloadFailed();
    }

    public static class NativeAdData {
        private final Image icon = new Image("");

        public Image getIcon() {
            return icon;
        }

        public static class Image {
            private final String url;

            Image(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    public static class DownloadImagesTask {
        private final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        /**
         * onDownloadFailed is never called in this stub, since nothing is fetched, unlike the Vpon
         * SDK, which reports images it could not download.
         */
        public void execute(final HashMap<String, String> urls) {
            AdPlaceholder.MAIN.post(() -> {
                HashMap<String, Drawable> images = new HashMap<>();
                for (String key : urls.keySet()) {
                    images.put(key, new ColorDrawable(0xFFEF6C00));
                }
                listener.onDownloadSuccess(images);
            });
        }
    }

    public VponNativeAd(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        this.nativeAdLoadedListener = listener;
        return this;
    }

    /**
     * The request argument is ignored and no network call is made, so NO_FILL and NETWORK_ERROR
     * are never reported here, unlike the Vpon SDK.
     */
    public void loadAd(VponAdRequest request) {
        AdPlaceholder.MAIN.post(() -> {
            if (licenseKey == null || licenseKey.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                }
                return;
            }
            if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAdData());
            }
        });
    }
}
