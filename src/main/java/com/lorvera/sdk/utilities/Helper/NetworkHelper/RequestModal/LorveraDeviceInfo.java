/*
 * Holds app and device values that LorveraNetworkManager.initDeviceInfo fills once and later
 * copies into each request model.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal;

/**
 * Device and app details, held exactly as given. deviceModel, for instance, arrives already
 * URL-encoded from LorveraNetworkManager.
 */
public class LorveraDeviceInfo {
    /**
     * Starts null; while null, the track request built from it carries no "i" key.
     */
    private String deviceID;
    /**
     * Empty when the package lookup in initDeviceInfo failed.
     */
    private String appVersion;
    private String appIdentifier;
    private String deviceManufacturer;
    private String deviceModel;
    /**
     * Primitive, so 0 until set; initDeviceInfo stores 2 in both this field and sdkType.
     */
    private int osType;
    private String osVersion;
    private int sdkType;
    private String sdkVersion;
    /**
     * Like the version fields, stored already URL-encoded.
     */
    private String sdkBuildVersion;
    /**
     * Integer rather than int, so width and height stay null until set. Passing a null into
     * LorveraAdsRequestModal.setScreenWidth(int) would throw on unboxing.
     */
    private Integer screenWidth;
    private Integer screenHeight;
    /**
     * Primitive float, 0 until set; it holds scaledDensity, which already includes the user's font
     * scale.
     */
    private float screenDensity;

    /**
     * Every field keeps its Java default until its setter runs: null for the Strings and Integers,
     * 0 for osType, sdkType and screenDensity.
     */
    public LorveraDeviceInfo(){}

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getOSType() {
        return osType;
    }

    public void setOSType(int osType) {
        this.osType = osType;
    }

    public String getOSVersion() {
        return osVersion;
    }

    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getSDKType() {
        return sdkType;
    }

    public void setSDKType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getSDKVersion() {
        return sdkVersion;
    }

    public void setSDKVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSDKBuildVersion() {
        return sdkBuildVersion;
    }

    public void setSDKBuildVersion(String sdkBuildVersion) {
        this.sdkBuildVersion = sdkBuildVersion;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }
}
