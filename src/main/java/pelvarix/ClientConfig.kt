/*
 * Maps each device feature an ad may use to a fixed string, which toString returns and fromValue
 * looks up. It also holds mutable shared values for a platform tag, SDK version and ad type code.
 */
package pelvarix

interface ClientConfig {
    enum class DeviceFeature(private val feature: String) {
        SMS("sms"),
        TEL("tel"),
        CALENDAR("calendar"),
        STORE_PICTURE("storePicture"),
        INLINE_VIDEO("inLineVideo"),
        VPAID("vpaid"),
        LOCATION("location");

        override fun toString(): String {
            return feature
        }

        companion object {
            /**
             * Returns the feature with the given value, or null if none matches.
             */
            fun fromValue(value: String?): DeviceFeature? {
                // Null or empty input returns null without scanning. Matching is exact and
                // case-sensitive, so "sms" finds SMS but "SMS" finds nothing.
                if (!value.isNullOrEmpty()) {
                    for (item in DeviceFeature.values()) {
                        if (item.feature == value) {
                            return item
                        }
                    }
                }
                return null
            }
        }
    }

    companion object {
        var platformTag = "_vpon_android"
        var sdkVersion = "1"
        var adTypeCode = "0"
    }
}
