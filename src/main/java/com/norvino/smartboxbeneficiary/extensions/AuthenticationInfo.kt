/*
 * Serializes the receiver AuthenticationInfo to a JSON string with the shared Moshi instance from
 * Serializer, using an adapter built for that type.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.squareup.moshi.Types

import java.lang.reflect.ParameterizedType

fun AuthenticationInfo.transformAuthenticationInfoToJson(): String {
    val pType: ParameterizedType = Types.newParameterizedType(AuthenticationInfo::class.java)
    return Serializer.moshi.adapter<AuthenticationInfo>(pType).toJson(this)
}
