/*
 * Stores the signed-in user's email, password, token and retail id as one JSON string under a
 * single key in the secured preference store, and reads it back. A read fetches the raw string and
 * parses it with Moshi. If nothing is found, parsing yields null or parsing throws, the caller
 * gets an all-null instance instead of an error.
 */
package com.norvino.smartboxbeneficiary.models.authentication

import android.content.SharedPreferences
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.api.model.Token
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.squareup.moshi.Types
import devliving.online.securedpreferencestore.SecuredPreferenceStore

data class AuthenticationInfo(
    val email: String? = null,
    val password: String? = null,
    val token: Token? = null,
    val retailId: String? = null
) {
    companion object {
        const val AUTHENTICATION_INFO = "authenticationInfo"
        const val TAG = "AuthenticationInfo"

        fun getLocalAuthenticationInfo(): AuthenticationInfo = transformAuthenticationInfoFromJson(
            getLocalAuthenticationInfoJson()
        )

        /**
         * Defaults to "{}" when the key is absent, so a missing entry still goes through the
         * parser as an empty object.
         */
        private fun getLocalAuthenticationInfoJson(): String =
            SecuredPreferenceStore.getSharedInstance().getString(AUTHENTICATION_INFO, "{}") ?: ""

        private fun transformAuthenticationInfoFromJson(jsonString: String): AuthenticationInfo {
            return try {
                Serializer.moshi.adapter<AuthenticationInfo>(
                    Types.newParameterizedType(
                        AuthenticationInfo::class.java
                    )
                )
                    .fromJson(jsonString) ?: AuthenticationInfo()
            } catch (e: Throwable) {
                // The stored JSON holds the password and token, so it is not logged
                Log.e(
                    TAG,
                    "There was an error in de-serializing transformAuthenticationInfoFromJson.",
                    e
                )
                // A corrupt entry reads the same as having no stored credentials, so callers never
                // see the exception.
                AuthenticationInfo()
            }
        }

        fun clearUserCredentials() {
            val editor: SharedPreferences.Editor = SecuredPreferenceStore.getSharedInstance().edit()
            editor.putString(AUTHENTICATION_INFO, null)
            editor.commit()
        }

        /**
         * Gives the same result as getLocalAuthenticationInfo and reads the store again on every
         * call, without caching.
         */
        fun retrieveUserCredentials() = AuthenticationInfo.getLocalAuthenticationInfo()
    }
}
