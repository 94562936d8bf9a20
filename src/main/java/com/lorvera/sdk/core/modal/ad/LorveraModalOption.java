package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The video ad's options, mapped by Gson: the action button's label, when to play
 * (0 on click, 1 on Wi-Fi, 2 when shown) and when to show the action and mute buttons
 * (0 always, 1 once the controls are clicked).
 */
public class LorveraModalOption implements Serializable {

    @SerializedName("clicktoaction")
    private String clicktoaction;
    @SerializedName("instantplay")
    private int instantplay;
    @SerializedName("clicktoactiondisplay")
    private int clicktoactiondisplay;
    @SerializedName("mutebuttondisplay")
    private int mutebuttondisplay;

    public String getClicktoaction() {
        return clicktoaction;
    }

    public int getInstantplay() {
        return instantplay;
    }

    public int getClicktoactiondisplay() {
        return clicktoactiondisplay;
    }

    public int getMutebuttondisplay() {
        return mutebuttondisplay;
    }
}
