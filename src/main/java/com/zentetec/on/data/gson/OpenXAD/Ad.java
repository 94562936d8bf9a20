package com.zentetec.on.data.gson.OpenXAD;

/**
 * One ad of the ad server's answer: its zone and id, the target that names the ad engine, the
 * engine's unit or the house ad's html, the log and click urls, and a native ad's texts.
 */
public class Ad {
    private String zoneid;
    private String ad_id;
    private String random;
    private String target;
    private String url;
    private String html;
    private String htmltemplate;
    private String logUrl;
    private String imageurl;
    private String bannertext;
    private String statustext;
    private String prepend;
    private String alt;
    private String clickUrl;

    public String getZoneid() {
        return zoneid;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getRandom() {
        return random;
    }

    public String getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }

    public String getHtmltemplate() {
        return htmltemplate;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getBannertext() {
        return bannertext;
    }

    public String getStatustext() {
        return statustext;
    }

    public String getPrepend() {
        return prepend;
    }

    public String getAlt() {
        return alt;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
