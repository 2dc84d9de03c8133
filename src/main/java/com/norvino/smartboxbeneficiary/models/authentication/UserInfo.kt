/*
 * Parcelable user profile, with a lookup that reads its JSON from the secured preference store,
 * using the user's email as the key, and parses it with Moshi. A missing entry, a null parse
 * result and a parse error all return an all-null UserInfo, so callers cannot tell these cases
 * apart.
 */
package com.norvino.smartboxbeneficiary.models.authentication

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.squareup.moshi.Types
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserInfo(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val countryCode: String? = null,
    val phoneNumber: String? = null,
) : Parcelable {
    companion object {
        const val TAG = "UserInfo"

        fun getLocalUserInfo(email: String): UserInfo =
            transformUserInfoFromJson(getLocalUserInfoJson(email))

        /**
         * Each user's profile is kept under its own email key, while the credentials share one
         * fixed key.
         */
        private fun getLocalUserInfoJson(email: String) =
            SecuredPreferenceStore.getSharedInstance().getString(email, "{}") ?: ""

        private fun transformUserInfoFromJson(jsonString: String): UserInfo {
            return try {
                Serializer.moshi.adapter<UserInfo>(Types.newParameterizedType(UserInfo::class.java))
                    .fromJson(jsonString) ?: UserInfo()
            } catch (e: Throwable) {
                Log.e(
                    TAG,
                    "There was an error in de-serializing transformUserInfoFromJson. jsonString($jsonString)",
                    e
                )
                UserInfo()
            }
        }
    }
}
