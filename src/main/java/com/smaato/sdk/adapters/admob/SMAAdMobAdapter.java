/*
 * Plugs an ad SDK into Google Mobile Ads mediation as an Adapter. Initialization reports success
 * at once, and both version getters return a VersionInfo parsed from one fixed version string.
 * Subclasses can also read the ad space id from the server parameters of a mediation ad
 * configuration.
 */
package com.smaato.sdk.adapters.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.smaato.sdk.core.util.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * The AdMob adapter class used for SmaatoSDK + AdMob Mediation.
 */
public class SMAAdMobAdapter extends Adapter {

    /**
     * TAG is declared above the version fields so that it is already set when createVersionInfo
     * logs during static initialization.
     */
    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();

    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = createVersionInfo();

    @Override
    public void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> list) {
        // Reports success immediately without reading the context or the configuration list.
        callback.onInitializationSucceeded();
    }

    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        final Bundle serverParameter = mediationAdConfiguration.getServerParameters();
        // The "parameter" entry holds a query-style string that the helper turns into a map. A
        // missing adSpaceId key gives null.
        final String shoeboxParameter = serverParameter.getString("parameter");
        final Map<String, String> shoeboxParams = TextUtils.parseQueryToCaseInsensitiveMap(shoeboxParameter);
        return shoeboxParams.get("adSpaceId");
    }

    private static VersionInfo createVersionInfo() {
        final String adapterVersion = "22.5.0";
        VersionInfo version = null;
        try {
            // split takes a regex, so the dot is escaped. "22.5.0" gives [22, 5, 0] and so
            // VersionInfo(22, 5, 0). A non-number part or fewer than three parts throws and falls
            // back to 0.0.0.
            String[] splittedVersion = adapterVersion.split("\\.");
            version = new VersionInfo(Integer.parseInt(splittedVersion[0]), Integer.parseInt(splittedVersion[1]), Integer.parseInt(splittedVersion[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + adapterVersion);
            return new VersionInfo(0, 0, 0);
        }
        return version;
    }

    /**
     * This is the same literal that createVersionInfo parses, so change the two together.
     */
    protected String getSmaatoAdapterVersion() {
        return "22.5.0";
    }
}
