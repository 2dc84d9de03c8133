package nonce

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The backend's attestation nonces: each binds the device's integrity token to one request.
 */
class NonceApi(baseUrl: String) : ApiClient(baseUrl) {

    class Nonce(val nonce: String?)

    suspend fun fetchNonce(): Nonce = withContext(Dispatchers.IO) {
        request("GET", "attestation/nonce", returnType = Nonce::class.java)!!
    }
}
