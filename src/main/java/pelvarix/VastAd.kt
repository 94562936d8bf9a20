/*
 * Collects the parsed pieces of one VAST ad: title, links, duration, and lists of impression,
 * error, tracking, creative and verification entries that callers fill through the add methods.
 * Tracking events store their offsets already converted to milliseconds by parseOffsetMillis, so
 * they can later be looked up by event name. Error URLs are kept as templates and expanded with an
 * ErrorCode only when buildErrorUrls is called. The completed flag can only be raised, through
 * markCompleted.
 */
package pelvarix

internal class VastAd {
    var adTitle: String? = null
    var adSystem: String? = null
    /**
     * Only markCompleted can set this, and nothing in this class sets it back to false.
     */
    var completed = false
        private set
    var clickThroughUrl: String? = null
    var wrapperUrl: String? = null
    var mediaUrl: String? = null
    var duration: String? = null
    /**
     * Placeholder that buildErrorUrls swaps for an ErrorCode's code string in each stored error
     * URL.
     */
    private val errorCodeMacro = "[ERRORCODE]"
    /**
     * Private, so it is reached only through addTrackingUrl, hasTrackingUrl and trackingUrlCount;
     * duplicates are kept, so callers that want each URL once have to check hasTrackingUrl before
     * adding.
     */
    private val trackingUrls = ArrayList<String>()
    val impressionUrls: MutableList<String> = ArrayList()
    val errorUrls: MutableList<String> = ArrayList()
    val errorTrackingUrls: MutableList<String> = ArrayList()
    val trackingEvents: MutableList<TrackingEvent> = ArrayList()
    val creatives: MutableList<Creative> = ArrayList()
    val verifications: MutableList<Verification> = ArrayList()

    /**
     * Null when no creative has been added; otherwise the earliest one passed to addCreative.
     */
    val firstCreative: Creative?
        get() = if (creatives.size > 0) creatives[0] else null

    val firstVerification: Verification?
        get() = if (verifications.size >= 1) verifications[0] else null

    /**
     * Returns the same backing list rather than a copy, so later addVerification calls show up
     * through it.
     */
    val verificationList: List<Verification>
        get() = verifications

    val trackingUrlCount: Int
        get() = trackingUrls.size

    enum class ErrorCode constructor(val code: String) {
        XML_PARSE_ERROR("100"),
        SCHEMA_VALIDATION_ERROR("101"),
        VERSION_NOT_SUPPORTED("102"),
        TRAFFICKING_ERROR("200"),
        DIFFERENT_LINEARITY_ERROR("201"),
        DURATION_NOT_MATCH("202"),
        SIZE_NOT_MATCH("203"),
        GENERAL_WRAPPER_ERROR("300"),
        WRAPPER_TIMEOUT("301"),
        WRAPPER_LIMIT_REACHED("302"),
        NO_AD_RESPONSE_AFTER_WRAPPERS("303"),
        GENERAL_LINEAR_ERROR("400"),
        MEDIA_FILE_NOT_FOUND("401"),
        MEDIA_FILE_TIMEOUT("402"),
        MEDIA_FILE_SPEC_NOT_SUPPORTED("403"),
        MEDIA_FILE_NOT_SUPPORTED_RUNTIME("405"),
        GENERAL_NON_LINEAR_ADS_ERROR("500"),
        CREATIVE_DIMENSION_NOT_ALIGN("501"),
        UNABLE_FETCH_NON_LINEAR_ADs("502"),
        CANNOT_FIND_SUPPORTED_NON_LINEAR_RESOURCE("503"),
        GENERAL_COMPANION_ERROR("600"),
        UNABLE_DISPLAY_COMPANION_CUZ_CREATIVE_NOT_FIT("601"),
        UNABLE_DISPLAY_REQUIRED_COMPANION("602"),
        UNABLE_FETCH_COMPANION("603"),
        CANNOT_FIND_SUPPORTED_COMPANION("604"),
        UNDEFINED_ERROR("900"),
        GENERAL_VPAID_ERROR("901");
    }

    internal class Creative(
        val delivery: String?,
        val width: String?,
        val height: String?,
        val url: String?,
        val apiFramework: String?
    )

    /**
     * offsetMillis is in milliseconds when the event is built by addTrackingEvent, which runs the
     * raw offset through parseOffsetMillis.
     */
    internal class TrackingEvent(var eventName: String?, var offsetMillis: Double, var url: String?) {

        override fun toString(): String {
            val si = StringBuilder()
            si.append("event:").append(eventName)
            si.append("|offset:").append(offsetMillis)
            // The url part is left out when it is null or empty, so a start event at offset 0 with
            // no url prints as event:start|offset:0.0.
            si.append(if (url.isNullOrEmpty()) "" else "|url:$url")
            return si.toString()
        }

        companion object {

            val creativeViewEvent = "creativeView"

            val startEvent = "start"

            val firstQuartileEvent = "firstQuartile"

            val midpointEvent = "midpoint"

            val thirdQuartileEvent = "thirdQuartile"

            val completeEvent = "complete"

            val muteEvent = "mute"

            val unmuteEvent = "unmute"

            val pauseEvent = "pause"

            val rewindEvent = "rewind"

            val resumeEvent = "resume"

            val fullscreenEvent = "fullscreen"

            val exitFullscreenEvent = "exitFullscreen"

            val expandEvent = "expand"

            val collapseEvent = "collapse"

            val acceptInvitationEvent = "acceptInvitation"

            val closeEvent = "close"

            val skipEvent = "skip"

            val progressEvent = "progress"

            val acceptInvitationLinearEvent = "acceptInvitationLinear"

            val closeLinearEvent = "closeLinear"

            val trackingTag = "Tracking"
            val eventAttr = "event"
            val offsetAttr = "offset"
        }
    }

    companion object {
        val vastTag = "VAST"
        val versionAttr = "version"
        private const val wrapperTag = "Wrapper"
        val inlineTag = "InLine"
        private const val creativeTag = "Creative"
        private const val apiFrameworkAttr = "apiFramework"
        private const val idAttr = "id"
        private const val linearTag = "Linear"
        val impressionTag = "Impression"
        val durationTag = "Duration"
        val clickThroughTag = "ClickThrough"
        val clickTrackingTag = "ClickTracking"
        val errorTag = "Error"
        val vastAdTagUriTag = "VASTAdTagURI"
        val verificationTag = "Verification"
        private const val adVerificationsTag = "AdVerifications"
    }

    fun markCompleted() {
        completed = true
    }

    /**
     * Appends in call order, so findTrackingEvents returns matches in the order they were added; a
     * null offset, or one without three colon-separated parts, is stored as 0.
     */
    fun addTrackingEvent(event: String?, offset: String?, url: String?): TrackingEvent {
        val trackingEvent = TrackingEvent(event, parseOffsetMillis(offset), url)
        trackingEvents.add(trackingEvent)
        return trackingEvent
    }

    fun addImpressionUrl(impressionUrl: String) {
        impressionUrls.add(impressionUrl)
    }

    fun addErrorTrackingUrl(errorUrl: String) {
        errorTrackingUrls.add(errorUrl)
    }

    /**
     * Exact, case-sensitive match on eventName; returns a new list, empty when nothing matches, so
     * changing the result does not touch trackingEvents.
     */
    fun findTrackingEvents(event: String): List<TrackingEvent> {
        val events = ArrayList<TrackingEvent>()
        for (trackingEvent in trackingEvents) {
            if (trackingEvent.eventName == event) {
                events.add(trackingEvent)
            }
        }
        return events
    }

    // Converts an "HH:MM:SS" offset to milliseconds; anything else yields 0
    fun parseOffsetMillis(timeStr: String?): Double {
        var millis = 0.0
        if (timeStr != null) {
            // Trailing empty pieces are dropped, so "1:2:3:" still counts as three parts, while
            // "2:3" gives two and leaves millis at 0.
            val timeSplits = timeStr.split(":".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (timeSplits.size == 3) {
                // A part that is not a number makes parseDouble throw NumberFormatException
                // instead of yielding 0; for "01:02:03.5" the sum is (3600 + 120 + 3.5) * 1000 =
                // 3723500.0.
                val hours = java.lang.Double.parseDouble(timeSplits[0])
                val minutes = java.lang.Double.parseDouble(timeSplits[1])
                val seconds = java.lang.Double.parseDouble(timeSplits[2])
                millis = (hours * 3600 + minutes * 60 + seconds) * 1000
            }
        }
        return millis
    }

    fun hasTrackingUrl(url: String): Boolean {
        return trackingUrls.contains(url)
    }

    fun addTrackingUrl(url: String) {
        trackingUrls.add(url)
    }

    fun addCreative(
        delivery: String?,
        width: String?,
        height: String?,
        url: String?,
        apiFramework: String?
    ): Creative {
        val creative = Creative(delivery, width, height, url, apiFramework)
        creatives.add(creative)
        return creative
    }

    fun buildErrorUrls(errorCode: ErrorCode): List<String> {
        val urls = ArrayList<String>()
        for (url in errorUrls) {
            // String.replace returns new strings, so errorUrls keep the macro and can be expanded
            // again with another code; for example e=[ERRORCODE] with MEDIA_FILE_NOT_FOUND becomes
            // e=401.
            urls.add(url.replace(errorCodeMacro, errorCode.code))
        }
        return urls
    }

    fun addErrorUrl(errorUrl: String) {
        errorUrls.add(errorUrl)
    }

    /**
     * Null input is ignored, so verifications never holds null and firstVerification is null only
     * when none were added.
     */
    fun addVerification(verification: Verification?) {
        if (verification != null) {
            verifications.add(verification)
        }
    }
}
