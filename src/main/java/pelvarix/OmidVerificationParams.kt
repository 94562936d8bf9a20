/*
 * Holds an ad type and its verification list, with shared short key strings for the verification
 * fields; versionKey and versionParamKey are both "v".
 */
package pelvarix

class OmidVerificationParams(val adType: String, val verifications: List<Verification>){
    companion object {
        val typeKey = "t"
        val partnerKey = "k"
        val platformKey = "p"
        val urlKey = "u"
        val versionKey = "v"
        val deviceKey = "d"
        val deviceVersionKey = "dv"
        val nameKey = "n"
        val nameVersionKey = "nv"
        val versionParamKey = "v"
        val vendorKey = "vendor"
        val apiFrameworkKey = "apiFramework"
        val omidKey = "omid"
        val javaScriptResourceKey = "JavaScriptResource"

        val verificationParametersKey = "VerificationParameters"
    }
}
