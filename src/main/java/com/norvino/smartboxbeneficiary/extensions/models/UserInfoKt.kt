/*
 * Serializes a UserInfo to JSON with the shared Moshi instance, and builds a display string for
 * its phone number.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

fun UserInfo.transformUserInfoToJson(): String {
    val entryType = Types.newParameterizedType(UserInfo::class.java)
    val jsonAdapter: JsonAdapter<UserInfo> = Serializer.moshi.adapter<UserInfo>(entryType)
    return jsonAdapter.toJson(this)
}

/**
 * A null receiver gives an empty string. Otherwise the country code and a space come first when it
 * is present, so countryCode "+33" and phoneNumber "612345678" give "+33 612345678".
 */
fun UserInfo?.formatPhoneNumber(): String {
    var formattedPhoneNumber = ""
    this?.let {
        if (it.countryCode != null) {
            formattedPhoneNumber += "${it.countryCode} "
        }
        formattedPhoneNumber += it.phoneNumber
    }
    return formattedPhoneNumber
}
