/*
 * Describes, for Gson, the shape of one article payload: a root holding a single ARTICLE object,
 * which carries metadata strings, a paragraph collection and two optional photo collections.
 * Parsing fills the nested classes top-down, each from the JSON object found under its
 * @SerializedName key. Each nested class also keeps a "content" string beside its child keys. The
 * classes only hold data and have no logic beyond what Kotlin generates for data classes.
 */
package com.zentetec.on.data.gson.xml

import com.google.gson.annotations.SerializedName

/**
 * Root of the parse; the input must have an "ARTICLE" object at its top level.
 */
data class OdnContentXmlData(
    @SerializedName("ARTICLE")
    val aRTICLE: ARTICLE
) {
    /**
     * Counts and priority, such as TOTAL_PHOTOS and TOTAL_PARAGRAPHES, are typed as strings, so a
     * value like "5" must be converted by the caller before any arithmetic. PHOTOS and
     * IPHONEPHOTOS default to null and may be absent together.
     */
    data class ARTICLE(
        @SerializedName("content")
        val content: String,
        @SerializedName("SITE_MAP_CODE")
        val sITEMAPCODE: String,
        @SerializedName("TITLE")
        val tITLE: String,
        @SerializedName("ARTICLE_ID")
        val aRTICLEID: String,
        @SerializedName("PARAGRAPHES")
        val pARAGRAPHES: PARAGRAPHES,
        @SerializedName("PRIORITY")
        val pRIORITY: String,
        @SerializedName("TOTAL_PHOTOS")
        val tOTALPHOTOS: String,
        @SerializedName("AUTHOREMAIL")
        val aUTHOREMAIL: String,
        @SerializedName("URL")
        val uRL: String,
        @SerializedName("PHOTOS")
        val pHOTOS: PHOTOS? = null,
        @SerializedName("IPHONE_PHOTOS")
        val iPHONEPHOTOS: IPHONEPHOTOS? = null,
        @SerializedName("NEXT_ARTICLE")
        val nEXTARTICLE: String,
        @SerializedName("AUTHORNAME")
        val aUTHORNAME: String,
        @SerializedName("SOURCE")
        val sOURCE: String,
        @SerializedName("THUMBNAIL_URL")
        val tHUMBNAILURL: String,
        @SerializedName("DATE")
        val dATE: String,
        @SerializedName("TOTAL_PARAGRAPHES")
        val tOTALPARAGRAPHES: String
    ) {
        /**
         * PARAGRAPH must arrive as a JSON array; with Gson, a single object in that place fails
         * the whole parse.
         */
        data class PARAGRAPHES(
            @SerializedName("content")
            val content: String,
            @SerializedName("PARAGRAPH")
            val pARAGRAPH: List<PARAGRAPH>
        ) {
            /**
             * One paragraph as a title and body pair, both kept as raw strings.
             */
            data class PARAGRAPH(
                @SerializedName("content")
                val content: String,
                @SerializedName("PARAGRAPH_CONTENT")
                val pARAGRAPHCONTENT: String,
                @SerializedName("PARAGRAPH_TITLE")
                val pARAGRAPHTITLE: String
            )
        }

        /**
         * Same shape as IPHONEPHOTOS but a separate type, so a PHOTO can't be passed where an
         * IPHONEPHOTO is expected.
         */
        data class PHOTOS(
            @SerializedName("content")
            val content: String,
            @SerializedName("PHOTO")
            val pHOTO: List<PHOTO>
        ) {
            /**
             * Pairs one caption and id with a small and a large image entry.
             */
            data class PHOTO(
                @SerializedName("content")
                val content: String,
                @SerializedName("THUMBNAIL")
                val tHUMBNAIL: THUMBNAIL,
                @SerializedName("CAPTION")
                val cAPTION: String,
                @SerializedName("LARGE_IMAGE")
                val lARGEIMAGE: LARGEIMAGE,
                @SerializedName("PHOTO_ID")
                val pHOTOID: String
            ) {
                /**
                 * Width is a string, so sizing code has to convert it to a number itself.
                 */
                data class THUMBNAIL(
                    @SerializedName("content")
                    val content: String,
                    @SerializedName("width")
                    val width: String
                )

                /**
                 * Structurally identical to THUMBNAIL; the separate class only tells the two sizes
                 * apart by type.
                 */
                data class LARGEIMAGE(
                    @SerializedName("content")
                    val content: String,
                    @SerializedName("width")
                    val width: String
                )
            }
        }

        /**
         * Filled from "IPHONE_PHOTO", whose value must also be a JSON array.
         */
        data class IPHONEPHOTOS(
            @SerializedName("content")
            val content: String,
            @SerializedName("IPHONE_PHOTO")
            val iPHONEPHOTO: List<IPHONEPHOTO>
        ) {
            /**
             * Mirrors PHOTO field for field under the IPHONE_PHOTOS branch.
             */
            data class IPHONEPHOTO(
                @SerializedName("content")
                val content: String,
                @SerializedName("THUMBNAIL")
                val tHUMBNAIL: THUMBNAIL,
                @SerializedName("CAPTION")
                val cAPTION: String,
                @SerializedName("LARGE_IMAGE")
                val lARGEIMAGE: LARGEIMAGE,
                @SerializedName("PHOTO_ID")
                val pHOTOID: String
            ) {
                /**
                 * Distinct from PHOTO.THUMBNAIL despite the same fields and keys.
                 */
                data class THUMBNAIL(
                    @SerializedName("content")
                    val content: String,
                    @SerializedName("width")
                    val width: String
                )

                /**
                 * Distinct from PHOTO.LARGEIMAGE despite the same fields and keys.
                 */
                data class LARGEIMAGE(
                    @SerializedName("content")
                    val content: String,
                    @SerializedName("width")
                    val width: String
                )
            }
        }
    }
}
