/*
 * Extensions on UserData: one serializes it to JSON with the shared Moshi instance, and the other
 * logs the email and passes email, language and the receiver to the type-level
 * UserData.updateUserData.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.models.box.UserData
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.squareup.moshi.Types

fun UserData.transformUserDataToJson(): String {
    val type = Types.newParameterizedType(UserData::class.java)
    return Serializer.moshi.adapter<UserData>(type).toJson(this)
}

fun UserData.updateUserData(
    email: String,
    language: String
) {
    Log.d("UserDataUserDataExtension", "updateUserData email($email)")
    UserData.updateUserData(email, language, this)
}
