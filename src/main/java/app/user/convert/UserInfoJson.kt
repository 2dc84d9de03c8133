/*
 * Serializes a UserInfo to a JSON string, using the adapter for that class from the serializer's
 * shared Moshi instance.
 */
package app.user.convert

import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer as MoshiHolder

internal fun UserInfo.toJson2(): String = MoshiHolder.moshi
    .adapter<UserInfo>(UserInfo::class.java)
    .toJson(this)
