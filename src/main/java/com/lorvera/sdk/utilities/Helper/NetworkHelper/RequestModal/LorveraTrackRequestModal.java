/*
 * Carries one tracking event's fields and flattens them into a string map for
 * LorveraTrackService.track, by the same Gson round-trip as the other request models.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class LorveraTrackRequestModal {
    @SerializedName("id")
    private String id;
    /**
     * trackVideoAction always sets this to "mam-video".
     */
    @SerializedName("t")
    private String eventType;
    @SerializedName("e")
    private String eventAction;
    @SerializedName("k")
    private String adCode;
    /**
     * Key "i" here carries a device id, while in the ad request the same key carries the ad
     * identifier.
     */
    @SerializedName("i")
    private String deviceId;
    @SerializedName("token")
    private String token;

    public LorveraTrackRequestModal() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventAction() {
        return eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Null fields are dropped, so only the fields that were set reach the tracking call.
     */
    public Map<String, String> getMap(){
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), new TypeToken<Map<String, String>>(){}.getType());
    }
}
