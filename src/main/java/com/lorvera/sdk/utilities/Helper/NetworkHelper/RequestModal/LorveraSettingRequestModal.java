/*
 * Carries the settings request parameters and converts them into a string map under short
 * serialized keys for the settings call.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class LorveraSettingRequestModal {
    @SerializedName("s")
    private String advertisingId;
    @SerializedName("app_id")
    private String appIdentifier;
    /**
     * The settings request names this key "ostype", while the ad request uses "os" for the same
     * value.
     */
    @SerializedName("ostype")
    private String osType;
    @SerializedName("sdk")
    private String sdkType;
    @SerializedName("ver")
    private String sdkVersion;
    @SerializedName("_")
    private String timeStamp;

    public void setAdvertisingId(String advertisingId){
        this.advertisingId = advertisingId;
    }

    public void setAppIdentifier(String appIdentifier){
        this.appIdentifier = appIdentifier;
    }

    /**
     * Stored as text so that every map value is a string: 2 becomes "2".
     */
    public void setOsType(int osType){
        this.osType = String.valueOf(osType);
    }

    public void setSdkType(int sdkType){
        this.sdkType = String.valueOf(sdkType);
    }

    public void setSdkVersion(String sdkVersion){
        this.sdkVersion = sdkVersion;
    }

    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }

    public String getAdvertisingId(){
        return advertisingId;
    }

    public String getAppIdentifier(){
        return appIdentifier;
    }

    public String getOsType(){
        return osType;
    }

    public String getSdkType(){
        return sdkType;
    }

    public String getSdkVersion(){
        return sdkVersion;
    }

    public String getTimeStamp(){
        return this.timeStamp;
    }

    /**
     * Uses the same JSON round-trip as the ad model: non-null fields become map entries under
     * their serialized names, so a null advertising id leaves out "s".
     */
    public Map<String, String> getMap(){
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), new TypeToken<Map<String, String>>(){}.getType());
    }
}
