/*
 * Plain holder for a video path, a destination, a duration and string lists grouped by playback
 * event, with every field empty by default.
 */
package com.zentetec.on.adController.itvc

data class ItvcCombine(
    var midpoint: ArrayList<String> = arrayListOf(),
    var duration: String ="",
    var complete: ArrayList<String> = arrayListOf(),
    var start: ArrayList<String> = arrayListOf(),
    var impression: ArrayList<String> = arrayListOf(),
    var videoPath: String = "",
    var firstQuartile: ArrayList<String> = arrayListOf(),
    var thirdQuartile: ArrayList<String> = arrayListOf(),
    var destination: String=""
)
