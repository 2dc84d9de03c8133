package nonce

import retrofit2.http.GET

/**
 * The backend's attestation nonces: each binds a device's integrity token to one request.
 */
interface NonceApi {

    @GET("attestation/nonce")
    suspend fun fetchNonce(): Nonce

    data class Nonce(val nonce: String?)
}
