// The backend replacement's calls of the new version's shared services: the attestation nonces.
package stubs.backend

import java.security.SecureRandom
import java.util.Base64

class PlatformBackend {

    private val random = SecureRandom()

    /** A fresh nonce, to which the device binds its integrity token. */
    fun nonce(): Map<String, Any?> {
        val bytes = ByteArray(24).also(random::nextBytes)
        return mapOf("nonce" to Base64.getUrlEncoder().withoutPadding().encodeToString(bytes))
    }
}
