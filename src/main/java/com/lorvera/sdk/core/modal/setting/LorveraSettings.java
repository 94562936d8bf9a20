/*
 * SDK settings read by Gson from JSON, with on/off style options such as LaunchAppPopup, DebugMode
 * and EnableLocation stored as int rather than boolean. Two LorveraWebViewSettings objects let the
 * in-app browser WebView and the banner WebView be configured separately. The class is
 * Serializable, and so is its nested settings type.
 */
package com.lorvera.sdk.core.modal.setting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraSettings implements Serializable {

    /**
     * The JSON keys mix styles (LaunchAppPopup, isAffiliateHandleRefreshBanner, geoTimeout) and
     * Gson matches them case-sensitively, so each annotation string must match the server key
     * exactly.
     */
    @SerializedName("LaunchAppPopup")
    private int launchAppPopup;
    /**
     * Every int field here defaults to 0 when its key is missing, so 0 is what callers see for any
     * flag the server omits.
     */
    @SerializedName("DebugMode")
    private int debugMode;
    @SerializedName("EnableLocation")
    private int enableLocation;
    @SerializedName("isAffiliateHandleRefreshBanner")
    private int isAffiliateHandleRefreshBanner;
    @SerializedName("geoTimeout")
    private int geoTimeout;
    /**
     * The two WebView blocks are independent instances of the same type; either is null if its key
     * is absent, so readers must handle one being set without the other.
     */
    @SerializedName("InAppBrowserWebViewSetting")
    private LorveraWebViewSettings inAppBrowserWebViewSetting;
    @SerializedName("BannerWebViewSetting")
    private LorveraWebViewSettings bannerWebViewSetting;

    public int getLaunchAppPopup() {
        return launchAppPopup;
    }

    public void setLaunchAppPopup(int launchAppPopup) {
        this.launchAppPopup = launchAppPopup;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public int getEnableLocation() {
        return enableLocation;
    }

    public void setEnableLocation(int enableLocation) {
        this.enableLocation = enableLocation;
    }

    public int getIsAffiliateHandleRefreshBanner() {
        return isAffiliateHandleRefreshBanner;
    }

    public void setIsAffiliateHandleRefreshBanner(int isAffiliateHandleRefreshBanner) {
        this.isAffiliateHandleRefreshBanner = isAffiliateHandleRefreshBanner;
    }

    public int getGeoTimeout() {
        return geoTimeout;
    }

    public void setGeoTimeout(int geoTimeout) {
        this.geoTimeout = geoTimeout;
    }

    public LorveraWebViewSettings getInAppBrowserWebViewSetting() {
        return inAppBrowserWebViewSetting;
    }

    public void setInAppBrowserWebViewSetting(LorveraWebViewSettings inAppBrowserWebViewSetting) {
        this.inAppBrowserWebViewSetting = inAppBrowserWebViewSetting;
    }

    public LorveraWebViewSettings getBannerWebViewSetting() {
        return bannerWebViewSetting;
    }

    public void setBannerWebViewSetting(LorveraWebViewSettings bannerWebViewSetting) {
        this.bannerWebViewSetting = bannerWebViewSetting;
    }
}
