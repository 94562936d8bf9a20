/*
 * Ad payload that Gson fills from JSON with short keys (t, cid, w, h, sc, img and others) and that
 * Java serialization can pass between components. The accessors expose some fields under longer
 * names, such as getToken for t and getWidth for w. Nested config, message and option objects hold
 * per-ad settings.
 */
package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LorveraModal implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("t")
    private String t;
    @SerializedName("cid")
    private String cid;
    @SerializedName("type")
    private String type;
    /**
     * Width and height are plain ints, so a payload missing w or h yields 0 rather than null;
     * callers cannot tell a missing size from an explicit 0.
     */
    @SerializedName("w")
    private int w;
    @SerializedName("h")
    private int h;
    @SerializedName("html")
    private String html;
    @SerializedName("js")
    private String js;
    @SerializedName("video")
    private String video;
    @SerializedName("url")
    private String url;
    /**
     * Also an int, exposed as getSmartCreative; it is 0 when the key is absent.
     */
    @SerializedName("sc")
    private int sc;
    /**
     * Object fields stay null when their key is missing, so check config, message and option
     * before use. Serializing this object also serializes them, so their types must implement
     * Serializable as well.
     */
    @SerializedName("config")
    private LorveraModalConfig config;
    @SerializedName("message")
    private LorveraModalMessage message;
    @SerializedName("option")
    private LorveraModalOption option;
    @SerializedName("img")
    private String img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return t;
    }

    public void setToken(String token) {
        this.t = token;
    }

    public String getCreativeId() {
        return cid;
    }

    public void setCreativeId(String creativeId) {
        this.cid = creativeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return w;
    }

    public void setWidth(int width) {
        this.w = width;
    }

    public int getHeight() {
        return h;
    }

    public void setHeight(int height) {
        this.h = height;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getVideoUrl() {
        return video;
    }

    public void setVideoUrl(String videoUrl) {
        this.video = videoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSmartCreative() {
        return sc;
    }

    public void setSmartCreative(int smartCreative) {
        this.sc = smartCreative;
    }

    public LorveraModalConfig getConfig() {
        return config;
    }

    public void setConfig(LorveraModalConfig config) {
        this.config = config;
    }

    public LorveraModalMessage getMessage() {
        return message;
    }

    public void setMessage(LorveraModalMessage message) {
        this.message = message;
    }

    public LorveraModalOption getOption() {
        return option;
    }

    public void setOption(LorveraModalOption option) {
        this.option = option;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
