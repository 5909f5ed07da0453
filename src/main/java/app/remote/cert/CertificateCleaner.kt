/*
 * Declares an abstract cleanChain contract. Its companion builds a chain cleaner from OkHttp's
 * current Platform for the given trust manager.
 */
package app.remote.cert

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.CertificateChainCleaner

abstract class CertificateCleaner {

    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun buildCleaner(trustManager: X509TrustManager): CertificateChainCleaner = Platform.get().buildCertificateChainCleaner(trustManager)
    }
}
