/*
 * Collects ad request parameters and flattens them, via Gson, into a string map keyed by the
 * @SerializedName names. Setters convert numbers and booleans to strings as they store them, so
 * getMap yields string values. screenDensity alone stays a float, and Gson's string reading turns
 * its number into text. Getters return the stored strings, except getSDKType, which parses its
 * value back to int.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class LorveraAdsRequestModal {
    @SerializedName("k")
    private String adCode;
    @SerializedName("i")
    private String adIdentifler;
    @SerializedName("s")
    private String advertisingId;
    @SerializedName("oo")
    private String advertisingIdStatus;
    @SerializedName("w")
    private String width;
    @SerializedName("app_ver")
    private String appVersion;
    @SerializedName("app_id")
    private String appIdentifier;
    @SerializedName("make")
    private String deviceManufacturer;
    @SerializedName("model")
    private String deviceModel;
    @SerializedName("os")
    private String osType;
    @SerializedName("osv")
    private String osVersion;
    @SerializedName("sdk")
    private String sdkType;
    @SerializedName("ver")
    private String sdkVersion;
    @SerializedName("ss")
    private String sdkBuildVersion;
    @SerializedName("scr_w")
    private String screenWidth;
    @SerializedName("scr_h")
    private String screenHeight;
    @SerializedName("lat")
    private String latitude;
    @SerializedName("lon")
    private String longitude;
    @SerializedName("token")
    private String uniqueToken;
    /**
     * LorveraNetworkManager sets this to whole seconds as a string.
     */
    @SerializedName("_")
    private String timeStamp;
    /**
     * The only non-String field; getMap still delivers it as text, e.g. 2.625f becomes "2.625".
     */
    @SerializedName("density")
    private float screenDensity;

    public void setAdCode(String adCode){
        this.adCode = adCode;
    }

    public void setAdIdentifler(String adIdentifler){
        this.adIdentifler = adIdentifler;
    }

    public void setAdvertisingId(String advertisingId){
        this.advertisingId = advertisingId;
    }

    /**
     * Encodes the flag as "1" for true and "0" for false.
     */
    public void setAdvertisingIdStatus(boolean status){
        this.advertisingIdStatus = status ? "1" : "0";
    }

    public void setWidth(int width){
        this.width = String.valueOf(width);
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public void setAppIdentifier(String appIdentifier){
        this.appIdentifier = appIdentifier;
    }

    public void setDeviceManufacturer(String deviceManufacturer){
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel){
        this.deviceModel = deviceModel;
    }

    public void setOsType(int osType){
        this.osType = String.valueOf(osType);
    }

    public void setOsVersion(String osVersion){
        this.osVersion = osVersion;
    }

    public void setSDKType(int sdkType){
        this.sdkType = String.valueOf(sdkType);
    }
    
    public void setSdkVersion(String sdkVersion){
        this.sdkVersion = sdkVersion;
    }

    public void setSdkBuildVersion(String sdkBuildVersion){
        this.sdkBuildVersion = sdkBuildVersion;
    }
    
    public void setScreenWidth(int width){
        this.screenWidth = String.valueOf(width);
    }
    
    public void setScreenHeight(int height){
        this.screenHeight = String.valueOf(height);
    }
    
    /**
     * String.valueOf(double) keeps Java's number format, so 51.5 becomes "51.5" and 0.0001 becomes
     * "1.0E-4".
     */
    public void setLatitude(double latitude){
        this.latitude = String.valueOf(latitude);
    }
    
    public void setLongitude(double longitude){
        this.longitude = String.valueOf(longitude);
    }
    
    public void setUniqueToken(String uniqueToken){
        this.uniqueToken = uniqueToken;
    }

    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }

    public void setScreenDensity(float density){
        this.screenDensity = density;
    }

    public String getAdCode(){
        return adCode;
    }
    
    public String getAdIdentifler(){
        return adIdentifler;
    }
    
    public String getAdvertisingId(){
        return advertisingId;
    }
    
    public String getAdvertisingIdStatus(){
        return advertisingIdStatus;
    }
    
    public String getWidth(){
        return width;
    }
    
    public String getAppVersion(){
        return appVersion;
    }

    public String getAppIdentifier(){
        return appIdentifier;
    }
    
    public String getDeviceManufacturer(){
        return deviceManufacturer;
    }
    
    public String getDeviceModel(){
        return deviceModel;
    }
    
    public String getOsType(){
        return osType;
    }

    public String getOsVersion(){
        return osVersion;
    }
    
    /**
     * Parses the stored string back to int. Before setSDKType runs, the value is null and
     * Integer.parseInt throws NumberFormatException.
     */
    public int getSDKType(){
        return Integer.parseInt(this.sdkType);
    }
    
    public String getSdkVersion(){
        return sdkVersion;
    }

    public String getSdkBuildVersion(){
        return sdkBuildVersion;
    }
    
    public String getScreenWidth(){
        return screenWidth;
    }
    
    public String getScreenHeight(){
        return screenHeight;
    }
    
    public String getLatitude(){
        return latitude;
    }
    
    public String getLongitude(){
        return longitude;
    }
    
    public String getUniqueToken(){
        return uniqueToken;
    }

    public String getTimeStamp(){
        return timeStamp;
    }

    public float getScreenDensity(){
        return screenDensity;
    }

    /**
     * Round-trips through JSON: toJson writes each non-null field under its serialized name, and
     * fromJson reads that object back as a Map<String, String>. A field left null never appears,
     * so an unset advertisingId sends no "s" key. A new Gson is built on each call, and the
     * anonymous TypeToken subclass carries the generic map type.
     */
    public Map<String, String> getMap(){
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), new TypeToken<Map<String, String>>(){}.getType());
    }
}
