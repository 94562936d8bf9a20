/*
 * Plugs the Vpon SDK into Google Mobile Ads mediation as one adapter for banner, interstitial and
 * native ads. Each load method reads a license key from the server parameters and builds a Vpon
 * request through getVponAdRequestByMediationAdRequest. That path checks the SDK version, applies
 * content extras and the friendly obstructions registered in the shared VponObstruction, and turns
 * auto refresh off. Vpon listener events are posted to a Handler on the context's main looper. The
 * callback returned by onSuccess is kept in a per-format field, and later events such as clicks
 * and impressions are forwarded only once that field is set. Each instance holds at most one ad of
 * each format: getView returns the banner and showAd shows the interstitial.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.pelvarix.ads.PelvarixAdRequest;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PelvarixAdapter extends Adapter implements MediationBannerAd, MediationInterstitialAd {

    private static final String ADAPTER_VERSION = "2.0.11";
    private static final String LT = "PELVARIX_ADAPTER(" + ADAPTER_VERSION + ")";

    /**
     * Static, so it is shared by every adapter instance. Views registered under a license key are
     * applied to every later request made with that key.
     */
    private static VponObstruction vponObstruction = new VponObstruction();

    private VponBanner vponBanner = null;
    private MediationBannerAdCallback mediationBannerAdCallback = null;

    private VponInterstitialAd interstitialAd = null;
    private MediationInterstitialAdCallback mediationInterstitialAdCallback = null;

    private VponNativeAd vponNativeAd = null;
    private MediationNativeAdCallback mediationNativeAdCallback = null;


    /**
     * Gives callers the shared instance so they can register obstruction views before ads load.
     */
    public static VponObstruction getVponObstruction() {
        return vponObstruction;
    }

    /**
     * Used as the AdError domain for most load failures reported below.
     */
    public static final String domain = "com.vpon";
    /**
     * Server parameter read by the banner and interstitial loaders. The native loader reads
     * "parameter" instead.
     */
    private static final String AD_UNIT_KEY = "pubid";
    /**
     * Mediation extras keys read in getGeneralVponBuilder. The URL must be a String and the data a
     * HashMap, or the entry is ignored.
     */
    public static final String AD_CONTENT_URL = "contentURL";
    public static final String AD_CONTENT_DATA = "contentData";
    /**
     * Compared with equals, so a 320x50 size created apart from AdSize.BANNER still maps to the
     * Vpon BANNER size.
     */
    public static final AdSize admobBannerSize = new AdSize(320, 50);


    /**
     * Checks the sizes in order. SMART_BANNER and any unlisted size fall back to BANNER. For
     * example, LEADERBOARD gives IAB_LEADERBOARD, while a 300x600 size gives BANNER. input must be
     * non-null.
     */
    private VponAdSize getVponAdSizeByAdSize(AdSize input) {
        if(input.equals(AdSize.BANNER) || input.equals(admobBannerSize)) {
            return VponAdSize.BANNER;
        } else if(input.equals(AdSize.SMART_BANNER)) {
            return VponAdSize.BANNER;
        } else if(input.equals(AdSize.FULL_BANNER)) {
            return VponAdSize.IAB_BANNER;
        } else if(input.equals(AdSize.MEDIUM_RECTANGLE)) {
            return VponAdSize.IAB_MRECT;
        } else if(input.equals(AdSize.LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        } else if(input.equals(AdSize.LARGE_BANNER)){
            return VponAdSize.LARGE_BANNER;
        } else {
            return VponAdSize.BANNER;
        }
    }

    /**
     * Drops the first character of the version and splits the rest on dots. It needs at least
     * three numeric parts, or it throws before any request is built. It throws when the major part
     * is at most 4, for example 4.9.9 or 4.10.0.
     */
    private void checkVersionValidation() {
        // Example: a VERSION of "v5.0.0" becomes "5.0.0", then 5, 0 and 0, and passes the check.
        String versionName = PelvarixAdRequest.VERSION;
        String[] versions = versionName.substring(1).split("\\.");
        int v1 = Integer.parseInt(versions[0]);
        int v2 = Integer.parseInt(versions[1]);
        int v3 = Integer.parseInt(versions[2]);

        // Only the major part decides the result. The other two parts are parsed only so that a
        // badly formed version throws.
        if(v1 <= 4) {
            throw new IllegalArgumentException("Current mediation adapter(" + ADAPTER_VERSION + ") only support to v5.0.0 and above");
        }
    }

    // obstruction
    private VponAdRequest.Builder getGeneralVponBuilder(Context ctx, Bundle extra, String key) {

        // check version first
        checkVersionValidation();

        // A new builder is made for each load, so extras and obstructions from one request never
        // carry into another.
        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        // instanceof is false for null, so a missing key or a value of any other type is skipped
        // without error.
        if(extra != null && extra.get(AD_CONTENT_URL) instanceof String) {
            builder.setContentUrl((String)extra.get(AD_CONTENT_URL));
        }
        // Only a HashMap is accepted. Any other Map type under this key is ignored.
        if(extra != null && extra.get(AD_CONTENT_DATA) instanceof HashMap) {
            HashMap hash = (HashMap)extra.get(AD_CONTENT_DATA);
            builder.setContentData(hash);
        }

        // obstruction
        List<VponObstructView> views = vponObstruction.getViewsByLicenseKey(key);
        if(views != null) {
            for(VponObstructView view : views) {
                builder.addFriendlyObstruction(view.getObstructView(), view.getPurpose(), view.getDescription());
            }
        }
        // Auto refresh is turned off for every mediated request, whatever the extras contain.
        builder.setAutoRefresh(false);
        return builder;
    }

    /**
     * The shared builder comes first, so the version check can throw before the child-directed
     * flag is read from the mediation configuration.
     */
    private VponAdRequest getVponAdRequestByMediationAdRequest(MediationAdConfiguration adConfig, Context ctx, Bundle extra, String key) {
        VponAdRequest.Builder builder = getGeneralVponBuilder(ctx, extra, key);
        // child-protection flag
        builder.tagForChildDirectedTreatment(adConfig.taggedForChildDirectedTreatment());

        return builder.build();
    }

    /**
     * Maps a Vpon error code to the code given to AdError. NO_FILL becomes the literal 9. Any
     * other code, such as EXCEED_ENDURANCE, falls through to ERROR_CODE_INTERNAL_ERROR.
     */
    private int mapVponErrorCodeToAdMopErrorCode(int errorCode) {
        if(errorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
            return 9;
        } else if(errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        } else if(errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        } else if(errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }


    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        Log.d(LT, "enter loadNativeAd");
        // The context is held weakly. The Handler is bound to its main looper, so every callback
        // below runs on the main thread whatever thread the SDK uses.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationNativeAdConfiguration.getContext());
        final Handler mainHandler = new Handler(mediationNativeAdConfiguration.getContext().getMainLooper());
        final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback = mediationAdLoadCallback;

        Bundle serverParameters = mediationNativeAdConfiguration.getServerParameters();
        // A null value, meaning the key is missing, posts a failure and returns before any Vpon ad
        // is created.
        final String pelvarixKey = serverParameters.getString("parameter");
        if (pelvarixKey == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", domain));
                }
            });
            return;
        }
        // Replaces any native ad held from an earlier call on this instance.
        vponNativeAd = new VponNativeAd(contextWeakReference.get(), pelvarixKey);
        vponNativeAd.setAdListener(new VponAdListener() {
            @Override
            public void onAdClosed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Events that come before onSuccess has stored the callback are dropped.
                        if (mediationNativeAdCallback != null) {
                            mediationNativeAdCallback.onAdClosed();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // The failure runnable posts a second runnable, so onFailure runs two main-loop
                // turns after the SDK event.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "onAdFailedToLoad", domain));
                            }
                        });
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediationNativeAdCallback != null) {
                            mediationNativeAdCallback.onAdLeftApplication();
                        }
                    }
                });
            }

            @Override
            public void onAdOpened() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediationNativeAdCallback != null) {
                            mediationNativeAdCallback.onAdOpened();
                        }
                    }
                });
            }

            @Override
            public void onAdClicked() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediationNativeAdCallback != null) {
                            mediationNativeAdCallback.reportAdClicked();
                        }
                    }
                });
            }

            @Override
            public void onAdImpression() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediationNativeAdCallback != null) {
                            mediationNativeAdCallback.reportAdImpression();
                        }
                    }
                });
            }
        });
        // Native success is reported from this listener rather than from the ad listener, and only
        // after the icon image has downloaded.
        vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
            public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {

                HashMap<String, String> urls = new HashMap<>();

                // Only the icon URL is queued for download, under the key "_vpon_icon", and the
                // mapper gets the resulting drawable map.
                urls.put("_vpon_icon", nativeAdData.getIcon().getUrl());

                VponNativeAd.DownloadImagesTask task = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener(){
                    public void onDownloadSuccess(HashMap<String, Drawable> images) {
                        Log.d(LT, "Image onDownloadSuccess");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Storing the returned callback is what lets the click, impression
                                // and other events above reach the mediation layer.
                                mediationNativeAdCallback = callback.onSuccess(new VponUnifiedNativeAdMapper(contextWeakReference.get(), vponNativeAd, nativeAdData, images));
                            }
                        });
                    }

                    public void onDownloadFailed() {
                        Log.d(LT, "Image onDownloadFailed");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the image download fails, the load is reported as a network
                                // error even though the Vpon ad data arrived.
                                callback.onFailure(new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Image onDownloadFailed", domain));
                            }
                        });
                    }
                });
                task.execute(urls);
             }
        });
        // The request is built after both listeners are set, so a failed version check throws out
        // of loadNativeAd with the listeners already attached but no load started.
        VponAdRequest vpRequest = getVponAdRequestByMediationAdRequest(mediationNativeAdConfiguration, contextWeakReference.get(), mediationNativeAdConfiguration.getMediationExtras(), pelvarixKey);
        vponNativeAd.loadAd(vpRequest);
    }


    @Override
    public VersionInfo getVersionInfo() {
        // Example: "2.0.11" splits into 2, 0 and 11 and gives VersionInfo(2, 0, 11). Extra parts
        // are ignored, and fewer than three parts fall back to 0.0.0.
        String versionName = ADAPTER_VERSION;
        String[] versions = versionName.split("\\.");
        if(versions.length >= 3) {
            int v1 = Integer.parseInt(versions[0]);
            int v2 = Integer.parseInt(versions[1]);
            int v3 = Integer.parseInt(versions[2]);
            return new VersionInfo(v1, v2, v3);
        } else {
            Log.d(LT, "getVersionInfo format error.");
        }
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Unlike checkVersionValidation, nothing is stripped before splitting. Each of the first
        // three parts must parse as an int, or NumberFormatException propagates.
        String versionName = VponAdRequest.VERSION;
        String[] versions = versionName.split("\\.");
        if(versions.length >= 3) {
            int v1 = Integer.parseInt(versions[0]);
            int v2 = Integer.parseInt(versions[1]);
            int v3 = Integer.parseInt(versions[2]);
            return new VersionInfo(v1, v2, v3);
        } else {
            Log.d(LT, "getSDKVersionInfo format error.");
        }
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Log.d(LT, "enter requestBannerAd");
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationBannerAdConfiguration.getContext());
        final Handler mainHandler = new Handler(mediationBannerAdConfiguration.getContext().getMainLooper());

        // Only the key's presence is checked, so a key mapped to null still goes on to build a
        // request.
        if (mediationBannerAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {
            final String adunit = mediationBannerAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            // The size is mapped and the request built, which may throw, before the banner view is
            // created.
            final VponAdSize vpSize = getVponAdSizeByAdSize(mediationBannerAdConfiguration.getAdSize());
            final VponAdRequest vpRequest = getVponAdRequestByMediationAdRequest(mediationBannerAdConfiguration, contextWeakReference.get(), mediationBannerAdConfiguration.getMediationExtras(), adunit);
            final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback = mediationAdLoadCallback;

            // Replaces any earlier banner on this instance. getView returns this field.
            vponBanner = new VponBanner(contextWeakReference.get(), adunit, vpSize);
            vponBanner.setAdListener(new VponAdListener() {
                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (mediationBannerAdCallback != null) {
                                mediationBannerAdCallback.onAdClosed();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "onAdFailedToLoad", domain));
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null) {
                                mediationBannerAdCallback.onAdLeftApplication();
                            }
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter itself is handed over as the MediationBannerAd. The
                            // callback it returns turns on the forwarding of later banner events.
                            mediationBannerAdCallback = callback.onSuccess(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null) {
                                mediationBannerAdCallback.onAdOpened();
                            }
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null) {
                                mediationBannerAdCallback.reportAdClicked();
                            }
                        }
                    });
                }

                @Override
                public void onAdImpression() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationBannerAdCallback != null) {
                                mediationBannerAdCallback.reportAdImpression();
                            }
                        }
                    });
                }
            });
            vponBanner.loadAd(vpRequest);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without the ad unit key no Vpon objects are created, and only this failure
                    // is posted.
                    mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", domain));
                }
            });
        }
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(LT, "enter requestInterstitialAd");
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationInterstitialAdConfiguration.getContext());
        final Handler mainHandler = new Handler(mediationInterstitialAdConfiguration.getContext().getMainLooper());

        if (mediationInterstitialAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {
            final String adunit = mediationInterstitialAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            Log.d(LT, "key:"+ adunit);

            // As in the banner path, the request is built, and the version checked, before the
            // interstitial object exists.
            final VponAdRequest vpRequest = getVponAdRequestByMediationAdRequest(mediationInterstitialAdConfiguration, contextWeakReference.get(), mediationInterstitialAdConfiguration.getMediationExtras(), adunit);
            final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback = mediationAdLoadCallback;

            interstitialAd = new VponInterstitialAd(contextWeakReference.get(), adunit);
            interstitialAd.setAdListener(new VponAdListener() {
                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null) {
                                mediationInterstitialAdCallback.onAdClosed();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LT, "vpon onAdFailedToLoad");
                            // Uses the method parameter directly, which is the same object as
                            // callback, with an empty message and domain.
                            mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMopErrorCode(errorCode), "", ""));
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null) {
                                mediationInterstitialAdCallback.onAdLeftApplication();
                            }
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    Log.d(LT, "IS onAdLoaded callback");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is handed over as the MediationInterstitialAd, so the
                            // framework later calls showAd on this instance.
                            mediationInterstitialAdCallback = callback.onSuccess(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null) {
                                mediationInterstitialAdCallback.onAdOpened();
                            }
                        }
                    });
                }

                @Override
                public void onAdImpression() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null) {
                                mediationInterstitialAdCallback.reportAdImpression();
                            }
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediationInterstitialAdCallback != null) {
                                mediationInterstitialAdCallback.reportAdClicked();
                            }
                        }
                    });
                }
            });
            interstitialAd.loadAd(vpRequest);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other formats, this failure puts its description in the domain
                    // argument instead of using domain.
                    mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "INVALID REQUEST", "Fail to get vpon license key."));
                    Log.d(LT, "invalid request license key not found");
                }
            });
        }
    }

    /**
     * Does no work. Each load method creates its own Vpon objects on demand.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {

    }

    @Override
    public View getView() {
        Log.d(LT, "getView");
        // Null until loadBannerAd has created a banner on this instance.
        return vponBanner;
    }

    @Override
    public void showAd(Context context) {
        Log.d(LT, "IS onAdLoaded showAd");
        // Does nothing when no interstitial has been created or when the Vpon ad reports that it
        // is not ready.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
        }
    }
}
