/*
 * Pairs the given credentials with the profile stored locally under their email. A null email is
 * looked up as an empty key.
 */
package com.norvino.smartboxbeneficiary.models.authentication

data class FullUserInfo(val userInfo: UserInfo, val authenticationInfo: AuthenticationInfo) {
    companion object {
        fun loadLocalFullUserInfo(authInfo: AuthenticationInfo): FullUserInfo {
            val cachedUserInfo =
                UserInfo.getLocalUserInfo(authInfo.email ?: "")

            return FullUserInfo(
                cachedUserInfo,
                authInfo
            )
        }
    }
}
