package com.norvino.smartboxbeneficiary.services

/**
 * The generated equals, hashCode and copy include isDirty. The job's extras drop it; the stored
 * preferences keep it.
 */
data class PushInfo(
        val deviceToken: String? = null,
        val unSubscribeID: String? = null,
        val subscribeID: String? = null,
        val loginTokenHashCode: Int? = null,
        val remoteConfigToggleState: Boolean = false,
        val localNotificationState: Boolean = false,
        val isDirty: Boolean = false
) {
    // isDirty is left out of the string form
    override fun toString() =
            "PushInfo(deviceToken=$deviceToken, unSubscribeID=$unSubscribeID, subscribeID=$subscribeID, " +
                    "loginTokenHashCode=$loginTokenHashCode, remoteConfigToggleState=$remoteConfigToggleState, " +
                    "localNotificationState=$localNotificationState)"
}
