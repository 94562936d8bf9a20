/*
 * Data classes that Gson fills from a nested document: the root holds one ARTICLES block, which
 * holds a list of ARTICLE entries, each carrying a large and a regular thumbnail. The
 * @SerializedName keys, not the property names, decide which source fields land where. Every leaf
 * value is a String, so numeric or date fields must be parsed by callers.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Root wrapper with one property mapped from the "ARTICLES" key.
 */
data class OdnNewsLisData(
    @SerializedName("ARTICLES")
    val aRTICLES: ARTICLES
) {
    /**
     * MODTIME here is read from an uppercase key, while each ARTICLE reads a separate lowercase
     * "modTime" key.
     */
    data class ARTICLES(
        @SerializedName("content")
        val content: String,
        @SerializedName("ARTICLE")
        val aRTICLE: List<ARTICLE>,
        @SerializedName("MODTIME")
        val mODTIME: String
    ) {
        /**
         * Only ARTICLE and its thumbnails implement Serializable, so an article can go through
         * Java serialization without its container. modTime is the one var field, so it can be
         * reassigned after parsing.
         */
        data class ARTICLE(
            @SerializedName("content")
            val content: String,
            @SerializedName("VIDEO_ID")
            val vIDEOID: String,
            @SerializedName("SITE_MAP_CODE")
            val sITEMAPCODE: String,
            @SerializedName("TITLE")
            val tITLE: String,
            @SerializedName("ARTICLE_ID")
            val aRTICLEID: String,
            @SerializedName("SOURCE")
            val sOURCE: String,
            @SerializedName("LEAD")
            val lEAD: String,
            @SerializedName("LARGE_THUMBNAIL")
            val lARGETHUMBNAIL: LARGETHUMBNAIL,
            @SerializedName("THUMBNAIL")
            val tHUMBNAIL: THUMBNAIL,
            @SerializedName("DATE")
            val dATE: String,
            @SerializedName("PRIORITY")
            val pRIORITY: String,
            @SerializedName("THUMBNAIL_COUNT")
            val tHUMBNAILCOUNT: String,
            @SerializedName("modTime")
            var modTime: String
        ) : Serializable {
            /**
             * width is kept as a String and needs parsing before numeric use.
             */
            data class LARGETHUMBNAIL(
                @SerializedName("content")
                val content: String,
                @SerializedName("width")
                val width: String
            ):Serializable
            /**
             * Same fields as LARGETHUMBNAIL but a distinct type, filled from the "THUMBNAIL" key.
             */
            data class THUMBNAIL(
                @SerializedName("content")
                val content: String,
                @SerializedName("width")
                val width: String
            ):Serializable
        }
    }
}
