package com.norvino.beneficiary.domain.attestation

/**
 * Proves to the backend that its calls come from a genuine device.
 */
interface AttestationService {

    /** The device's integrity token for the next network call. */
    suspend fun executeNetworkCallWithAttestation(): String

    /** Why the device could not be attested. */
    sealed class AttestationException(cause: Throwable? = null) : Exception(cause) {
        class AttestationGoogleApiNotAvailableException : AttestationException()
        class AttestationGoogleApiFailureException : AttestationException()
        class AttestationEmptyNonceException : AttestationException()
        class AttestationEmptyJwsTokenException : AttestationException()
        class AttestationNonceRequestFailed : AttestationException()
        class AttestationUnknownException(cause: Throwable?) : AttestationException(cause)
    }
}
