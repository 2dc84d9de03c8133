package app.user

import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo

/** The logged-in user, as the booking search sends it. */
class ApiConfig {

    /** [goldenId] is the customer's id in the customer base, which this backend does not give. */
    data class User(val email: String, val goldenId: String? = null)

    fun getUser(): User? = AuthenticationInfo.getLocalAuthenticationInfo().email?.let { User(it) }
}
