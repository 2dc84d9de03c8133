package session

import com.norvino.smartboxbeneficiary.extensions.authenticationLink
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/**
 * The web session of the signed-in user: the page that signs in (Remote Config "authWebLink").
 */
class SessionRepository {
    fun authWebLink(): String = FirebaseRemoteConfiguration.authenticationLink
}
