/*
 * Holds one verification's vendor key, parameter text and script resources.
 */
package pelvarix

data class Verification(val vendorKey: String?, val verificationParams: String?, val verificationResources: List<String>?)
