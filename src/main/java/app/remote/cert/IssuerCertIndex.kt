/*
 * Looks up a certificate's issuer among given CA certificates, for use as an OkHttp
 * TrustRootIndex. CAs are grouped by subject name, and several may share a name. A match is
 * confirmed only when the certificate's signature verifies with a candidate's public key.
 */
package app.remote.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

class IssuerCertIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
    private val issuerToCerts: Map<X500Principal, Set<X509Certificate>>

    init {
        val map = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        for (cert in caCerts) {
            val subject = cert.subjectX500Principal
            map.getOrPut(subject) { mutableSetOf() }.add(cert)
        }
        issuerToCerts = map
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val candidates = issuerToCerts[issuer]
        // Returns the first candidate that verifies, or null when none does or the issuer name is
        // unknown.
        return candidates?.firstOrNull { possibleIssuer ->
            try {
                cert.verify(possibleIssuer.publicKey)
                true
            } catch (ignored: Exception) { false }
        }
    }

    /**
     * Equality and hashCode depend only on the subject-to-certificates map.
     */
    override fun equals(other: Any?): Boolean {
        return other === this || (other is IssuerCertIndex && other.issuerToCerts == this.issuerToCerts)
    }

    override fun hashCode(): Int {
        return issuerToCerts.hashCode()
    }
}
