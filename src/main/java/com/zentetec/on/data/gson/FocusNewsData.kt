/*
 * Models one focus-news JSON payload for Gson and turns each item into a NewsList. Every item
 * field is a flat string, and the photos sit in ten numbered slots, each holding a type name, a
 * location and an m18 location. toNewsList first copies the item into a NewsList by writing it to
 * JSON and reading that JSON back. It then fills the thumbnail from the photo slots, looking the
 * slot up by its type name. The methods share no state, and each call rebuilds its slot list from
 * the fields.
 */
package com.zentetec.on.data.gson

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Wraps the array found under the "focusNews" key. The order of items is the order Gson reads from
 * the JSON.
 */
data class FocusNewsData(@SerializedName("focusNews") val focusNews: List<FocusNews>) {
    /**
     * Every constructor parameter has a default, so Kotlin also generates a no-argument
     * constructor. Gson can therefore create the object and leave a key that is missing from the
     * JSON at "".
     */
    data class FocusNews(
            @SerializedName("externalSectionId") val externalSectionId: String = "" ,
            @SerializedName("priority") val priority: String = "",
            @SerializedName("type") val type: String = "",
            @SerializedName("section") val section: String = "",
            @SerializedName("pubDate") val pubDate: String = "",
            @SerializedName("editTime") val editTime: String = "",
            @SerializedName("title") val title: String = "",
            @SerializedName("articleId") val articleId: String = "",
            @SerializedName("district") val district: String = "",
            @SerializedName("authorname") val authorname: String = "",
            @SerializedName("authortitle") val authortitle: String = "",
            @SerializedName("content") val content: String = "",
            @SerializedName("thumbnailCount") val thumbnailCount: String = "",
            @SerializedName("photoId1") val photoId1: String = "",
            @SerializedName("photoGroupId1") val photoGroupId1: String = "",
            @SerializedName("photoCaption1") val photoCaption1: String = "",
            @SerializedName("photoTypeName1_1") val photoTypeName1_1: String = "",
            @SerializedName("photoTypeLocation1_1") val photoTypeLocation1_1: String = "",
            @SerializedName("m18PhotoTypeLocation1_1") val m18PhotoTypeLocation1_1: String = "",
            @SerializedName("photoTypeName1_2") val photoTypeName1_2: String = "",
            @SerializedName("photoTypeLocation1_2") val photoTypeLocation1_2: String = "",
            @SerializedName("m18PhotoTypeLocation1_2") val m18PhotoTypeLocation1_2: String = "",
            @SerializedName("photoTypeName1_3") val photoTypeName1_3: String = "",
            @SerializedName("photoTypeLocation1_3") val photoTypeLocation1_3: String = "",
            @SerializedName("m18PhotoTypeLocation1_3") val m18PhotoTypeLocation1_3: String = "",
            @SerializedName("photoTypeName1_4") val photoTypeName1_4: String = "",
            @SerializedName("photoTypeLocation1_4") val photoTypeLocation1_4: String = "",
            @SerializedName("m18PhotoTypeLocation1_4") val m18PhotoTypeLocation1_4: String = "",
            @SerializedName("photoTypeName1_5") val photoTypeName1_5: String = "",
            @SerializedName("photoTypeLocation1_5") val photoTypeLocation1_5: String = "",
            @SerializedName("m18PhotoTypeLocation1_5") val m18PhotoTypeLocation1_5: String = "",
            @SerializedName("photoTypeName1_6") val photoTypeName1_6: String = "",
            @SerializedName("photoTypeLocation1_6") val photoTypeLocation1_6: String = "",
            @SerializedName("m18PhotoTypeLocation1_6") val m18PhotoTypeLocation1_6: String = "",
            @SerializedName("photoTypeName1_7") val photoTypeName1_7: String = "",
            @SerializedName("photoTypeLocation1_7") val photoTypeLocation1_7: String = "",
            @SerializedName("m18PhotoTypeLocation1_7") val m18PhotoTypeLocation1_7: String = "",
            @SerializedName("photoTypeName1_8") val photoTypeName1_8: String = "",
            @SerializedName("photoTypeLocation1_8") val photoTypeLocation1_8: String = "",
            @SerializedName("m18PhotoTypeLocation1_8") val m18PhotoTypeLocation1_8: String = "",
            @SerializedName("photoTypeName1_9") val photoTypeName1_9: String = "",
            @SerializedName("photoTypeLocation1_9") val photoTypeLocation1_9: String = "",
            @SerializedName("m18PhotoTypeLocation1_9") val m18PhotoTypeLocation1_9: String = "",
            @SerializedName("photoTypeName1_10") val photoTypeName1_10: String = "",
            @SerializedName("photoTypeLocation1_10") val photoTypeLocation1_10: String = "",
            @SerializedName("m18PhotoTypeLocation1_10") val m18PhotoTypeLocation1_10: String = "",
            @SerializedName("eventid") val eventid: String = "",
            @SerializedName("eventname") val eventname: String = "",
            @SerializedName("eventstatus") val eventstatus: String = "",
            @SerializedName("commentary") val commentary: String = "",
            @SerializedName("displayPhotoNo") val displayPhotoNo: String = "",
            @SerializedName("list_layout") val list_layout: String = "",
            @SerializedName("highlight_layout") val highlight_layout: String = "",
            @SerializedName("link") val link: String = ""
    ) {
        // Scans the slots from 1 to 10 and returns the m18 location of the first slot whose name
        // equals the argument and whose m18 location is not empty. The plain location in the
        // middle of each triple is never read here. For example, say slot 1 is named
        // "smallthumbnail" with an empty m18 location and slot 3 has the same name with m18
        // location "x". The result is then "x".
        private fun getThumbnailByTypeName(thumbnailTypeName: String): String {
            for (triple in this.getThumbnailListTriple()) {
                // Requiring a non-empty m18 location lets a slot with a matching name but no m18
                // image fall through to a later slot.
                if (triple.first==thumbnailTypeName && triple.third.isNotEmpty()) {
                    return triple.third
                }
            }
            // Reached when no slot matches or every matching slot has an empty m18 location. The
            // caller gets "" rather than null.
            return ""
        }

        // Builds the ten triples as (name, location, m18 location) in slot-number order. Because
        // the lookup takes the first match, this order decides which slot wins when names repeat.
        private fun getThumbnailListTriple(): ArrayList<Triple<String, String, String>> {
            val tripleList = ArrayList<Triple<String, String, String>>()

            tripleList.add(Triple(photoTypeName1_1, photoTypeLocation1_1, m18PhotoTypeLocation1_1))
            tripleList.add(Triple(photoTypeName1_2, photoTypeLocation1_2, m18PhotoTypeLocation1_2))
            tripleList.add(Triple(photoTypeName1_3, photoTypeLocation1_3, m18PhotoTypeLocation1_3))
            tripleList.add(Triple(photoTypeName1_4, photoTypeLocation1_4, m18PhotoTypeLocation1_4))
            tripleList.add(Triple(photoTypeName1_5, photoTypeLocation1_5, m18PhotoTypeLocation1_5))
            tripleList.add(Triple(photoTypeName1_6, photoTypeLocation1_6, m18PhotoTypeLocation1_6))
            tripleList.add(Triple(photoTypeName1_7, photoTypeLocation1_7, m18PhotoTypeLocation1_7))
            tripleList.add(Triple(photoTypeName1_8, photoTypeLocation1_8, m18PhotoTypeLocation1_8))
            tripleList.add(Triple(photoTypeName1_9, photoTypeLocation1_9, m18PhotoTypeLocation1_9))
            tripleList.add(Triple(photoTypeName1_10, photoTypeLocation1_10, m18PhotoTypeLocation1_10))

            return tripleList
        }

        fun toNewsList():NewsList{
            // The JSON round-trip copies each value into the NewsList field with the same
            // serialized name. Gson skips any key that NewsList does not declare, and any NewsList
            // field with no matching key keeps whatever its own construction gives it.
            val newsList = Gson().fromJson(Gson().toJson(this), NewsList::class.java)
            // Set after the copy because FocusNews has no thumbnail key that the round-trip could
            // carry over. The value is "" when no "smallthumbnail" slot has an m18 location.
            newsList.thumbnail = getThumbnailByTypeName("smallthumbnail")
            return newsList
        }
    }
}
