/*
 * Serializes a user's info and authentication info to JSON and saves both in
 * SecuredPreferenceStore. User info is keyed by email, while authentication info uses one fixed
 * key that each new call overwrites.
 */
package com.norvino.smartboxbeneficiary.extensions

import androidx.core.content.edit

import com.norvino.smartboxbeneficiary.extensions.models.transformUserInfoToJson
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo

import devliving.online.securedpreferencestore.SecuredPreferenceStore

fun FullUserInfo.storeUserCredentials() {

    val userInfoJson = userInfo.transformUserInfoToJson()
    val authenticationInfoJson = authenticationInfo.transformAuthenticationInfoToJson()

    // commit = true writes synchronously, so both entries are saved before the function returns.
    SecuredPreferenceStore.getSharedInstance().edit(commit = true) {
        putString(authenticationInfo.email, userInfoJson)
        putString("authenticationInfo", authenticationInfoJson)
    }
}

/**
 * The extension already compiles to a static storeUserCredentials(FullUserInfo), so this overload
 * needs a different JVM name to avoid a signature clash.
 */
@JvmName("storeUserCredentialsOf")
fun storeUserCredentials(fullUserInfo: FullUserInfo) = fullUserInfo.storeUserCredentials()
