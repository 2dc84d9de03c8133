package checkout

import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo

/**
 * The signed-in user the checkout books for, as the app stores it.
 */
class CheckoutRepository {
    fun getUserProfile(): AuthenticationInfo? =
        AuthenticationInfo.getLocalAuthenticationInfo().takeIf { it.email != null }
}
