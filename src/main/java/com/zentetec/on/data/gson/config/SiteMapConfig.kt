/*
 * Describes the JSON layout of a site map configuration for Gson: a list of menu entries, each
 * holding tags that carry ad-zone settings and analytics payloads. Each property is bound to its
 * JSON key through @SerializedName, so renaming a Kotlin property leaves parsing unchanged, but
 * editing the string does not. Only Tag and the types beneath it implement Serializable.
 */
package com.zentetec.on.data.gson.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson does not check Kotlin's non-null types here, so a document without "overview" can leave
 * this list null.
 */
data class SiteMapConfig(
        @SerializedName("overview")
        val overview: List<Overview>
) {
    /**
     * One menu entry that owns a list of Tag objects. Each Tag has its own menuID field, and
     * nothing in the code ties it to this entry's menuID.
     */
    data class Overview(
            @SerializedName("menuID")
            val menuID: Int,
            @SerializedName("menuTitle")
            val menuTitle: String,
            @SerializedName("menuImage")
            val menuImage: String,
            @SerializedName("tag")
            val tag: List<Tag>
    ) {
        /**
         * Not every parameter has a default, so default Gson builds Tag without running its
         * constructor. The defaults written here (an empty firebaseTag list, null adZone and
         * defaultStockCode) are then skipped, and a missing key leaves the field null. span is the
         * only var, and changing it after parsing also changes equals and hashCode.
         */
        data class Tag(
                @SerializedName("menuID")
                val menuID: Int,
                @SerializedName("title")
                val title: String,
                @SerializedName("span")
                var span: Int,
                @SerializedName("gaTag")
                val gaTag: List<Any?>,
                @SerializedName("urchinTag")
                val urchinTag: List<UrchinData>,
                @SerializedName("firebaseTag")
                val firebaseTag: List<FirebaseData>? = listOf(),
                @SerializedName("ad_zone")
                val adZone: AdZone? = null,
                @SerializedName("dayLimit")
                val dayLimit: String,
                @SerializedName("landingId")
                val landingId: String,
                @SerializedName("landing_parm")
                val landingParm: String,
                @SerializedName("default_stock_code")
                val defaultStockCode: String? = null
        ) : Serializable {
            /**
             * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson
             * uses it. Absent keys therefore stay null, as declared.
             */
            data class AdZone(
                    @SerializedName("trans_page")
                    val transPage: String? = null,
                    @SerializedName("top_banner")
                    val topBanner: List<String>? = null,
                    @SerializedName("botm_banner")
                    val botmBanner: List<String>? = null,
                    @SerializedName("middle_bar")
                    val middleBar: List<String>? = null,
                    @SerializedName("middle_bar_second_from_bottom")
                    val middleBarSecondFromBottom: String? = null,
                    @SerializedName("gs_banner")
                    val gsBanner: String? = null,
                    @SerializedName("mobile_lrec")
                    val mobileLrec: MobileLrec? = null,
                    @SerializedName("native_ad")
                    val nativeAd: NativeAd? = null,
                    @SerializedName("itvc")
                    val itvc: String? = null,
                    @SerializedName("flip_ad")
                    val flipAd: String? = null,
                    @SerializedName("article_lrec")
                    val articleLrec: String? = null,
                    @SerializedName("search_bar_bottom_banner")
                    val searchBarBottomBanner: String? = null
            ) : Serializable {
                /**
                 * This has the same fields as NativeAd but is a separate type, so a MobileLrec
                 * never equals a NativeAd with identical zones and indices.
                 */
                data class MobileLrec(
                        @SerializedName("zones")
                        val zones: String,
                        @SerializedName("indices")
                        val indices: String
                ) : Serializable

                data class NativeAd(
                        @SerializedName("zones")
                        val zones: String,
                        @SerializedName("indices")
                        val indices: String
                ) : Serializable
            }

            /**
             * All three fields are nullable, so callers must handle any of action, tag or title
             * being absent.
             */
            data class UrchinData(
                    @SerializedName("action")
                    val action: String?,
                    @SerializedName("tag")
                    val tag: TransText?,
                    @SerializedName("title")
                    val title: TransText?
            ) : Serializable {
                data class TransText(
                        @SerializedName("tc")
                        val tc: String?,
                        @SerializedName("sc")
                        val sc: String?
                ) : Serializable
            }

            /**
             * event is declared non-null, but Gson does not enforce that, so a missing "event" key
             * still yields null.
             */
            data class FirebaseData(
                    @SerializedName("action")
                    val action: String?,
                    @SerializedName("screen_name")
                    val screenName: String?,
                    @SerializedName("event")
                    val event: Event
            ) : Serializable {
                /**
                 * name is the only non-null field; category, action and label may each be null.
                 */
                data class Event(
                        @SerializedName("name")
                        val name: String,
                        @SerializedName("category")
                        val category: String?,
                        @SerializedName("action")
                        val action: String?,
                        @SerializedName("label")
                        val label: String?
                ) : Serializable
            }
        }
    }
}
