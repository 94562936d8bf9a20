/*
 * Holds one article record decoded from JSON. Each field is bound to its JSON key by
 * @SerializedName, and @Expose marks it for a Gson instance built to honour that annotation. All
 * scalar values, including paging flags and page numbers, stay as raw Strings, so any parsing or
 * validation falls to the caller. Getters and setters pass values straight through with no checks,
 * and the sector list is the only field with a non-null default.
 */
package com.zentetec.on.sectornews.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Article2 {

    /**
     * The key is given explicitly for every field, so renaming a Java field does not change which
     * JSON key it reads; only editing the annotation string does.
     */
    @SerializedName("section")
    @Expose
    private String section;
    /**
     * JSON keys are case-sensitive, so "pubDate" here and "pubdate" further down fill two separate
     * fields. A payload that uses only one spelling leaves the other field null.
     */
    @SerializedName("pubDate")
    @Expose
    private String pubDate;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("articleId")
    @Expose
    private String articleId;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("authorname")
    @Expose
    private String authorname;
    @SerializedName("authortitle")
    @Expose
    private String authortitle;
    @SerializedName("commentaryTitle")
    @Expose
    private String commentaryTitle;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("commentary")
    @Expose
    private String commentary;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * Kept as the raw JSON text rather than a boolean, so a caller must compare or parse it and
     * handle null when the key is absent.
     */
    @SerializedName("hasNextPage")
    @Expose
    private String hasNextPage;
    /**
     * Also a String; a caller that needs arithmetic must parse it and handle null or non-numeric
     * text.
     */
    @SerializedName("pageNo")
    @Expose
    private String pageNo;
    /**
     * Lower-case twin of pubDate, bound to a different JSON key and filled independently.
     */
    @SerializedName("pubdate")
    @Expose
    private String pubdate;
    @SerializedName("video_title")
    @Expose
    private String videoTitle;
    @SerializedName("video_thumbnail_1")
    @Expose
    private String videoThumbnail1;
    /**
     * This JSON key contains a space, which no Java identifier can hold, so the annotation is the
     * only thing linking it to this field.
     */
    @SerializedName("video_FLV 1024k")
    @Expose
    private String videoFLV1024k;
    @SerializedName("video_FLV 300k")
    @Expose
    private String videoFLV300k;
    @SerializedName("video_ipad")
    @Expose
    private String videoIpad;
    @SerializedName("video_iphone")
    @Expose
    private String videoIphone;

    /**
     * Starts as an empty list, so when the JSON has no "sector" key getSector returns an empty
     * list rather than null, as long as the object is built through this class's no-argument
     * constructor.
     */
    @SerializedName("sector")
    @Expose
    private List<Sector> sector = new ArrayList<Sector>();

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's contents.
     */
    public List<Sector> getSector() {
        return sector;
    }

    /**
     * Stores the given reference as-is; passing null makes later getSector calls return null and
     * undoes the empty-list default.
     */
    public void setSector(List<Sector> sector) {
        this.sector = sector;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getAuthortitle() {
        return authortitle;
    }

    public void setAuthortitle(String authortitle) {
        this.authortitle = authortitle;
    }

    public String getCommentaryTitle() {
        return commentaryTitle;
    }

    public void setCommentaryTitle(String commentaryTitle) {
        this.commentaryTitle = commentaryTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCommentary() {
        return commentary;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns the unparsed text exactly as received, or null if the key was missing.
     */
    public String getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(String hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoThumbnail1() {
        return videoThumbnail1;
    }

    public void setVideoThumbnail1(String videoThumbnail1) {
        this.videoThumbnail1 = videoThumbnail1;
    }

    public String getVideoFLV1024k() {
        return videoFLV1024k;
    }

    public void setVideoFLV1024k(String videoFLV1024k) {
        this.videoFLV1024k = videoFLV1024k;
    }

    public String getVideoFLV300k() {
        return videoFLV300k;
    }

    public void setVideoFLV300k(String videoFLV300k) {
        this.videoFLV300k = videoFLV300k;
    }

    public String getVideoIpad() {
        return videoIpad;
    }

    public void setVideoIpad(String videoIpad) {
        this.videoIpad = videoIpad;
    }

    public String getVideoIphone() {
        return videoIphone;
    }

    public void setVideoIphone(String videoIphone) {
        this.videoIphone = videoIphone;
    }

}
