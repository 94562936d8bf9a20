/*
 * Options for one WebView, each stored as an int read from a JSON key, with the keys named after
 * WebView-style setters (setScalesPageToFit, ClearCache, EnableChromeDebug). Nothing here applies
 * the values to a WebView; LorveraSettings holds one instance for the banner and one for the
 * in-app browser.
 */
package com.lorvera.sdk.core.modal.setting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraWebViewSettings implements Serializable {

    /**
     * The leading set is part of these field names, which is why their accessors read
     * getSetScalesPageToFit and setSetScalesPageToFit. Keep that pattern when adding a field of
     * the same style.
     */
    @SerializedName("setScalesPageToFit")
    private int setScalesPageToFit;
    @SerializedName("setAllowsInlineMediaPlayback")
    private int setAllowsInlineMediaPlayback;
    @SerializedName("setMediaPlayerRequiresUserAction")
    private int setMediaPlayerRequiresUserAction;
    /**
     * ClearCache and SetCacheEnable use capitalised keys unlike the set-prefixed keys above. Only
     * the annotation strings decide which JSON keys are read, so field names can differ from them
     * freely.
     */
    @SerializedName("ClearCache")
    private int clearCache;
    @SerializedName("SetCacheEnable")
    private int setCacheEnable;
    @SerializedName("VerticalScrollBarEnabled")
    private int verticalScrollBarEnabled;
    @SerializedName("HorizontalScrollBarEnabled")
    private int horizontalScrollBarEnabled;
    /**
     * Like every int field here, this reads 0 when the payload leaves the key out.
     */
    @SerializedName("EnableChromeDebug")
    private int enableChromeDebug;

    public int getSetScalesPageToFit() {
        return setScalesPageToFit;
    }

    public void setSetScalesPageToFit(int setScalesPageToFit) {
        this.setScalesPageToFit = setScalesPageToFit;
    }

    public int getSetAllowsInlineMediaPlayback() {
        return setAllowsInlineMediaPlayback;
    }

    public void setSetAllowsInlineMediaPlayback(int setAllowsInlineMediaPlayback) {
        this.setAllowsInlineMediaPlayback = setAllowsInlineMediaPlayback;
    }

    public int getSetMediaPlayerRequiresUserAction() {
        return setMediaPlayerRequiresUserAction;
    }

    public void setSetMediaPlayerRequiresUserAction(int setMediaPlayerRequiresUserAction) {
        this.setMediaPlayerRequiresUserAction = setMediaPlayerRequiresUserAction;
    }

    public int getClearCache() {
        return clearCache;
    }

    public void setClearCache(int clearCache) {
        this.clearCache = clearCache;
    }

    public int getSetCacheEnable() {
        return setCacheEnable;
    }

    public void setSetCacheEnable(int setCacheEnable) {
        this.setCacheEnable = setCacheEnable;
    }

    public int getVerticalScrollBarEnabled() {
        return verticalScrollBarEnabled;
    }

    public void setVerticalScrollBarEnabled(int verticalScrollBarEnabled) {
        this.verticalScrollBarEnabled = verticalScrollBarEnabled;
    }

    public int getHorizontalScrollBarEnabled() {
        return horizontalScrollBarEnabled;
    }

    public void setHorizontalScrollBarEnabled(int horizontalScrollBarEnabled) {
        this.horizontalScrollBarEnabled = horizontalScrollBarEnabled;
    }

    public int getEnableChromeDebug() {
        return enableChromeDebug;
    }

    public void setEnableChromeDebug(int enableChromeDebug) {
        this.enableChromeDebug = enableChromeDebug;
    }
}
