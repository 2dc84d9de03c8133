/*
 * Produces a device attestation token for network calls, gated by a feature flag. With the flag on
 * and Google Play services available, it fetches a nonce from the nonce API, then requests a Play
 * Integrity token bound to that nonce and returns it. With the flag off it returns "N/A" instead;
 * without Play services it throws. Each failing step tracks an analytics event, logs, and rethrows
 * as an ApiError built from a mapped attestation exception.
 */
package app.attestation

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.beneficiary.domain.attestation.AttestationService
import errors.toApiError
import analytics.AnalyticsTracker
import integrity.PlayIntegrityHelper
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import errors.ApiError
import reporting.AnalyticsEvent
import nonce.NonceApi
import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag

class AttestationServiceImpl(private val context: Context, private val featureToggle: AuthRepository, private val nonceApi: NonceApi, private val logger: Logger) :
    AttestationService {
    override suspend fun executeNetworkCallWithAttestation(): String {
        val enabled = featureToggle.isEnabled(FeatureFlag.ATTESTATION_SERVICE_FEATURE)
        logger.info("AttestationServiceImpl", "executeNetworkCallWithAttestation($enabled)")
        if (enabled) {
            if (PlayIntegrityHelper.isPlayServicesAvailable(context)) {
                logger.info("AttestationServiceImpl", "googlePlayServicesAreAvailable($enabled)")
                // Any throwable from either step, including the ApiError each step already throws,
                // is logged and passed through toApiError again before rethrowing.
                return try {
                    val nonce = generateNonce()
                    val jwsToken = attestDevice(nonce).also {
                        logger.debug("AttestationServiceImpl", "The device attestation was successful.")
                    }
                    jwsToken
                } catch (e: Throwable) {
                    logger.error("AttestationServiceImpl", "The device attestation failed.", e)
                    throw e.toApiError()
                }
            }
            else{
                AnalyticsTracker.track(
                    AnalyticsEvent(AnalyticsEvent.Category.APP, "PLAY_SERVICE", "DEVICE DOESNT HAVE PLAY SERVICES ENABLED", "DEVICE DOESNT HAVE PLAY SERVICES ENABLED", null)
                )
                // Thrown outside the try, so this error is converted only once and skips the catch
                // above.
                val error = AttestationService.AttestationException.AttestationGoogleApiNotAvailableException().toApiError()
                logger.error("AttestationServiceImpl", "The device does not have play services enabled.", error)
                throw error
            }
        } else {
            AnalyticsTracker.track(
                AnalyticsEvent(AnalyticsEvent.Category.APP, "OFF", "ATTESTATION VALIDATION IS OFF", "ATTESTATION VALIDATION IS OFF", null)
            )
            // Callers receive this literal string in place of a token when attestation is switched
            // off.
            return "N/A"
        }
    }

    @Throws(ApiError::class)
    suspend fun attestDevice(nonce: String): String {
        return try {
            // The token is accepted only when non-null and not blank; otherwise the empty-token
            // exception is thrown inside the try, so it too is tracked and rethrown through the
            // catch below.
            with(PlayIntegrityHelper.requestIntegrityToken(context, nonce)) {
                this.token().also { logger.debug("AttestationServiceImpl", "attestDevice($this)") }
                    ?.takeIf { it.isNotBlank() }
                    ?: throw AttestationService.AttestationException.AttestationEmptyJwsTokenException()
            }
        } catch (error: Throwable) {
            AnalyticsTracker.track(
                AnalyticsEvent(AnalyticsEvent.Category.AUTH, "ATTESTING", "ERROR GENERATING OR RETRIEVING PLAY INTEGRITY TOKEN FROM GOOGLE", error.message, null)
            )
            logger.debug("AttestationServiceImpl", "message Attest: ${error.message}")
            throw error.toAttestationException().toApiError()
        }
    }

    @Throws(ApiError::class)
    suspend fun generateNonce(): String {
        return try {
            // A null or blank nonce field becomes the empty-nonce exception, which the catch below
            // tracks and rethrows just like a failed request.
            with(nonceApi.fetchNonce()) {
                this.also { logger.info("AttestationServiceImpl", "generateNonce($this)") }
                    .nonce
                    ?.takeIf { it.isNotBlank() }
                    ?: throw AttestationService.AttestationException.AttestationEmptyNonceException()
            }
        } catch (error: Throwable) {
            AnalyticsTracker.track(
                AnalyticsEvent(AnalyticsEvent.Category.API, "NONCE", "ERROR GENERATING OR RETRIEVING NONCE FROM API", error.message, null)
            )
            logger.debug("AttestationServiceImpl", "message Nonce: ${error.message}")
            throw error.toAttestationException().toApiError()
        }
    }

    /**
     * Maps any failure to an attestation exception. The two empty-value cases yield fresh
     * instances of the same type. Client or server exceptions become a nonce-request failure,
     * whichever step raised them. A Google ApiException, direct or as the cause, becomes a Google
     * API failure. Anything else, null included, is wrapped as unknown.
     */
    private fun Throwable?.toAttestationException(): AttestationService.AttestationException = when (this) {
        is AttestationService.AttestationException.AttestationEmptyNonceException -> AttestationService.AttestationException.AttestationEmptyNonceException()
        is AttestationService.AttestationException.AttestationEmptyJwsTokenException -> AttestationService.AttestationException.AttestationEmptyJwsTokenException()
        is ClientException, is ServerException -> AttestationService.AttestationException.AttestationNonceRequestFailed()
        else -> when {
            this is ApiException || this?.cause is ApiException -> AttestationService.AttestationException.AttestationGoogleApiFailureException()
            else -> AttestationService.AttestationException.AttestationUnknownException(this)
        }
    }

    companion object
}
