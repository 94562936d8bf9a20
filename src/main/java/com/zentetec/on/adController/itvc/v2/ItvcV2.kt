package com.zentetec.on.adController.itvc.v2

/**
 * The parts of a v2 video ad (VAST) that ItvcManager reads, each node made a list; a node with
 * attributes keeps its text in content.
 */
data class ItvcV2(
    val duration: List<String> = listOf(),
    val mediaFile: List<Content> = listOf(),
    val impression: List<Content> = listOf(),
    val tracking: List<Tracking> = listOf(),
    val clickThrough: List<String> = listOf()
) {
    data class Content(val content: String = "")

    data class Tracking(val event: String = "", val content: String = "")
}
