/*
 * Holds an advertising ID together with its limit-tracking flag as one value.
 */
package pelvarix

data class AdIdInfo(
    val adId: String,
    val isLimitTracking: Boolean
) {
    override fun toString(): String {
        return "VponAdInfo(adId=$adId, isLimitTracking=$isLimitTracking)"
    }
}
