// Stands in for the device attestation service (Google Play services and its Play Integrity API),
// a host service that cannot run here: it answers as a device without Google Play services.
package integrity

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

object PlayIntegrityHelper {

    /** Whether the device has Google Play services: it has not. */
    fun isPlayServicesAvailable(context: Context): Boolean = false

    /** The integrity token bound to [nonce]: without Google Play services, the request fails. */
    suspend fun requestIntegrityToken(context: Context, nonce: String): IntegrityTokenResponse =
        throw ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED))

    /** The answer of an integrity request. */
    interface IntegrityTokenResponse {
        fun token(): String?
    }
}
