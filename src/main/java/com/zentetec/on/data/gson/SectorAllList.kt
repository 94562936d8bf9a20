/*
 * Models one page of a sector article listing for Gson: the outer object holds the article count
 * and list, each Article lists its sectors, and each Sector pairs a uuid with a name.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * The article total arrives as a String, so callers must parse it before doing any arithmetic.
 */
data class SectorAllList(
    @SerializedName("totalArticles")
    val totalArticles: String,
    @SerializedName("articles")
    val articles: List<Article>
) {
    /**
     * The paging values hasNextPage and pageNo sit on each article rather than on the outer list
     * object.
     */
    data class Article(
        @SerializedName("sector")
        val sector: List<Sector>,
        @SerializedName("section")
        val section: String,
        @SerializedName("pubDate")
        val pubDate: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("articleId")
        val articleId: String,
        @SerializedName("district")
        val district: String = "",
        @SerializedName("authorname")
        val authorname: String = "",
        @SerializedName("authortitle")
        val authortitle: String = "",
        @SerializedName("commentaryTitle")
        val commentaryTitle: String = "",
        @SerializedName("content")
        val content: String,
        @SerializedName("thumbnail")
        val thumbnail: String,
        @SerializedName("video")
        val video: String,
        @SerializedName("commentary")
        val commentary: String = "",
        @SerializedName("link")
        val link: String,
        @SerializedName("hasNextPage")
        val hasNextPage: Boolean,
        @SerializedName("pageNo")
        val pageNo: String = ""
    ) {
        /**
         * An article can belong to several sectors, each given by its uuid and name.
         */
        data class Sector(
            @SerializedName("uuid")
            val uuid: String,
            @SerializedName("name")
            val name: String
        )
    }
}
