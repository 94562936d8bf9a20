/*
 * Wraps an X509TrustManager so that each client or server check first verifies the leaf
 * certificate's validity dates and then runs the wrapped manager's own check. Any
 * CertificateException is logged before it is rethrown.
 */
package pelvarix

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class ValidityTrustManager(private val originalTrustManager: X509TrustManager) : X509TrustManager {
    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        try {
            // checkValidity throws a CertificateException subclass when the current time falls
            // outside the leaf certificate's validity period. An empty chain skips this step and
            // is left to the wrapped manager.
            if (chain.isNotEmpty()) {
                chain[0].checkValidity()
            }
            originalTrustManager.checkClientTrusted(chain, authType)
        } catch (e: CertificateException) {
            logger.warn("checkClientTrusted", e.toString())
            throw e
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        try {
            if (chain.isNotEmpty()) {
                chain[0].checkValidity()
            }
            originalTrustManager.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            logger.warn("checkServerTrusted", e.toString())
            throw e
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return originalTrustManager.acceptedIssuers
    }
}
