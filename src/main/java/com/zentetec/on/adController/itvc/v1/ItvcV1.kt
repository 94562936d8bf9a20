package com.zentetec.on.adController.itvc.v1

import com.google.gson.annotations.SerializedName

/**
 * The parts of a v1 video ad (VideoAdServingTemplate) that ItvcManager reads, each node made a
 * list; a URL node with attributes keeps its text in content.
 */
data class ItvcV1(
    val duration: List<String> = listOf(),
    val mediaFile: List<MediaFile> = listOf(),
    val impression: List<Impression> = listOf(),
    val tracking: List<Tracking> = listOf(),
    val clickThrough: List<ClickThrough> = listOf()
) {
    data class Url(val content: String = "")

    data class MediaFile(@SerializedName("URL") val url: String = "")

    data class Impression(@SerializedName("URL") val url: List<Url> = listOf())

    data class Tracking(val event: String = "", @SerializedName("URL") val url: Url = Url())

    data class ClickThrough(@SerializedName("URL") val url: Url = Url())
}
