package flags

import android.content.Context
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider

/**
 * The new version's settings, read from the app's own.
 */
class FeatureFlags(private val context: Context) {

    /** The backend's base URL, as the app's endpoint setting selects it. */
    fun endpointUrl(): String = EndpointProvider.getEndpoint(context)
}
