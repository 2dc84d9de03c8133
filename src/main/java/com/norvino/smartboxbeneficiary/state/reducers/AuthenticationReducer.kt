/*
 * Maps authentication actions onto an AuthenticationState slice, and AppReducer calls it with
 * every dispatched action. Start actions set status to LOGGING_IN or CREATING_ACCOUNT, and the
 * matching end or failed action moves it to LOGGED_IN or NOT_LOGGED_IN. The two failure cases and
 * account-creation success also send an analytics event through TrackingManager before the state
 * is copied. So reducing the same action twice logs twice.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.logLoginFailEvent
import com.norvino.smartboxbeneficiary.extensions.logNewAccountFailedEvent
import com.norvino.smartboxbeneficiary.extensions.logNewAccountSuccessEvent
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.states.AuthenticationState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import tw.geothings.rekotlin.Action

object AuthenticationReducer {

    fun reduce(action: Action, oldState: AuthenticationState?): AuthenticationState {
        // A null oldState yields a default AuthenticationState, so the very first dispatch still
        // returns a usable slice.
        var state = oldState ?: AuthenticationState()

        // There is no else branch, so an action this reducer does not know returns the incoming
        // state object unchanged.
        when(action) {
            is AuthenticationActions.AuthenticationStart -> {
                // Only status changes, so an error left by an earlier failure stays in state. Only
                // Logout or EnableRetailMode clears it.
                state = state.copy(status = AuthenticationState.Status.LOGGING_IN)
            }

            is AuthenticationActions.AuthenticationEnd -> {
                // retailId from the credentials is stored as retailUrn. isRetailMode is left as it
                // was, even when retailId is set.
                state = state.copy(status = AuthenticationState.Status.LOGGED_IN,
                        token = action.userCredentials.token,
                        email = action.userCredentials.email,
                        password = action.userCredentials.password,
                        retailUrn = action.userCredentials.retailId)
            }

            is AuthenticationActions.AuthenticationRecover -> {
                // Same credentials as AuthenticationEnd, but also sets authenticationRecovered, which
                // stays true until ClearAuthenticationRecovered is reduced.
                state = state.copy(status = AuthenticationState.Status.LOGGED_IN,
                        token = action.userCredentials.token,
                        email = action.userCredentials.email,
                        password = action.userCredentials.password,
                        retailUrn = action.userCredentials.retailId,
                        authenticationRecovered = true)
            }

            is AuthenticationActions.ClearAuthenticationRecovered -> {
                // Only the flag changes; the credentials are kept.
                state = state.copy(authenticationRecovered = false)
            }

            is AuthenticationActions.AuthenticationFailed -> {
                // The event is logged while the action is being reduced, before the new state
                // exists.
                TrackingManager.logLoginFailEvent(action.error.message)
                // The token is not cleared here, so a token from an earlier login survives a
                // failed attempt.
                state = state.copy(status = AuthenticationState.Status.NOT_LOGGED_IN,
                        error = action.error)
            }

            is AuthenticationActions.Logout -> {
                // Only the token, error and retail fields are cleared. Email, password,
                // pushNotificationsRegistrationCode and authenticationRecovered keep their values
                // after logout.
                state = state.copy(status = AuthenticationState.Status.NOT_LOGGED_IN,
                        token = null,
                        error = null,
                        isRetailMode = false,
                        retailUrn = null)
            }

            is AuthenticationActions.EnableRetailMode -> {
                // Status is not changed here. Any token is dropped, and retailUrn is taken from the
                // action.
                state = state.copy(token = null,
                        error = null,
                        isRetailMode = true,
                        retailUrn = action.retailerId)
            }

            is AuthenticationActions.CreateAccountStart -> {
                state = state.copy(status = AuthenticationState.Status.CREATING_ACCOUNT)
            }

            is AuthenticationActions.CreateAccountEnd -> {
                // The email is logged before the credentials are applied, in the same way as
                // AuthenticationEnd.
                TrackingManager.logNewAccountSuccessEvent(action.userCredentials.email)
                state = state.copy(status = AuthenticationState.Status.LOGGED_IN,
                        token = action.userCredentials.token,
                        email = action.userCredentials.email,
                        password = action.userCredentials.password,
                        retailUrn = action.userCredentials.retailId)
            }

            is AuthenticationActions.CreateAccountFailed -> {
                // As with the login failure, only the error message is sent to tracking.
                TrackingManager.logNewAccountFailedEvent(action.error.message)
                state = state.copy(status = AuthenticationState.Status.NOT_LOGGED_IN,
                        error = action.error)
            }

            is AuthenticationActions.UpdatePushNotificationsRegistrationCode -> {
                // Both registration-code cases change only that field, whatever the login status.
                state = state.copy(pushNotificationsRegistrationCode = action.code)
            }

            is AuthenticationActions.ClearPushNotificationsRegistrationCode -> {
                state = state.copy(pushNotificationsRegistrationCode = null)
            }
        }

        return state
    }

}
