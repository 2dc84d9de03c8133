package app.user.convert

import com.norvino.beneficiary.data.user.models.UserInfo
import com.squareup.moshi.Types
import json.MoshiHolder

/**
 * Serializes this UserInfo through the shared Moshi instance held by MoshiHolder.
 */
internal fun UserInfo.toJson2(): String = MoshiHolder.moshi
    .adapter<UserInfo>(Types.newParameterizedType(UserInfo::class.java, UserInfo::class.java))
    .toJson(this)
