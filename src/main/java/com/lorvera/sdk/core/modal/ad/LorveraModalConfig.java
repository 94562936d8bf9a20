/*
 * Close-behaviour settings nested under the config key of LorveraModal. Both values are kept as
 * the raw strings from JSON; nothing here parses or validates them, so any conversion to a number
 * or boolean is left to the caller.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraModalConfig implements Serializable {

    /**
     * Null when closetimeout is absent, so a caller parsing it must handle null and non-numeric
     * text.
     */
    @SerializedName("closetimeout")
    private String closetimeout;
    @SerializedName("allowclose")
    private String allowclose;

    /**
     * 
     * @return
     *     The closetimeout
     */
    public String getClosetimeout() {
        return closetimeout;
    }

    /**
     * 
     * @param closetimeout
     *     The closetimeout
     */
    public void setClosetimeout(String closetimeout) {
        this.closetimeout = closetimeout;
    }

    /**
     * 
     * @return
     *     The allowclose
     */
    public String getAllowclose() {
        return allowclose;
    }

    /**
     * 
     * @param allowclose
     *     The allowclose
     */
    public void setAllowclose(String allowclose) {
        this.allowclose = allowclose;
    }

}
