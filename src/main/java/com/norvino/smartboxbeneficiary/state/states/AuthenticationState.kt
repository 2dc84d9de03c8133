/*
 * Holds authentication data as one immutable value: login status, token, error, profile and
 * contact fields, password, a retail-mode flag with its URN, and a push registration code. Every
 * default describes a logged-out user with nothing stored.
 */
package com.norvino.smartboxbeneficiary.state.states

import com.norvino.smartboxbeneficiary.api.model.Token
import com.norvino.smartboxbeneficiary.errors.AppError

/**
 * Authentication related data
 *
 * @property [authenticationRecovered] indicates whether the authentication could be recovered
 */
data class AuthenticationState (
        val status: Status = Status.NOT_LOGGED_IN,
        val token: Token? = null,
        val error: AppError? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val phoneNumber: String? = null,
        val email: String? = null,
        val password: String? = null,
        val isRetailMode: Boolean = false,
        val retailUrn: String? = null,
        val authenticationRecovered: Boolean = false,
        val pushNotificationsRegistrationCode: String? = null
) {
        /**
         * The constructor starts every instance at NOT_LOGGED_IN unless another status is passed.
         */
        enum class Status {
                NOT_LOGGED_IN,
                LOGGED_IN,
                LOGGING_IN,
                CREATING_ACCOUNT,
        }
}
