package app.remote.cert

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import rb.h_2

/**
 * Turns a presented chain into a cleaned chain for the given hostname, using whatever the trust
 * manager trusts.
 */
abstract class CertificateCleaner {

    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun buildCleaner(trustManager: X509TrustManager): CertificateCleaner = h_2.Companion.f().b(trustManager)
    }
}
