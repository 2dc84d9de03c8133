package com.norvino.smartboxbeneficiary.services

import android.content.SharedPreferences
import android.os.PersistableBundle

/**
 * Keys must match toBundle, save and loadPushInfo. A stored hash of 0 reads back as null, so a
 * real hash of 0 looks logged out.
 */
fun PersistableBundle.toPushInfo() = PushInfo(
        deviceToken = getString("DeviceTokenPushService.DEVICE_TOKEN", null),
        unSubscribeID = getString("DeviceTokenPushService.UNSUBSCRIBE_ID", null),
        subscribeID = getString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", null),
        loginTokenHashCode = getInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", 0).takeUnless { it == 0 },
        remoteConfigToggleState = getBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", false),
        localNotificationState = getBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", false)
)

/**
 * A null loginTokenHashCode is written as 0, which reads back as null. isDirty is not stored.
 */
fun PushInfo.toBundle() = PersistableBundle().apply {
    putString("DeviceTokenPushService.DEVICE_TOKEN", deviceToken)
    putString("DeviceTokenPushService.UNSUBSCRIBE_ID", unSubscribeID)
    putString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", subscribeID)
    putInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", loginTokenHashCode ?: 0)
    putBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", remoteConfigToggleState)
    putBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", localNotificationState)
}

/**
 * commit() writes synchronously and blocks the calling thread. isDirty is not saved, so it reads
 * back false.
 */
fun PushInfo.save(sharedPreferences: SharedPreferences) {
    with(sharedPreferences.edit()) {
        putString("DeviceTokenPushService.DEVICE_TOKEN", deviceToken)
        putString("DeviceTokenPushService.UNSUBSCRIBE_ID", unSubscribeID)
        putString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", subscribeID)
        putInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", loginTokenHashCode ?: 0)
        putBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", remoteConfigToggleState)
        putBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", localNotificationState)
        commit()
    }
}

/**
 * This relies on 0 never being stored for a logged-in user.
 */
fun PushInfo.isLoggedIn() = loginTokenHashCode != null
fun PushInfo.isSubscribed() = subscribeID != null
fun PushInfo.hasDeviceToken() = deviceToken != null

/**
 * Missing keys fall back to null or false, so an empty store gives a default PushInfo.
 */
fun loadPushInfo(sharedPreferences: SharedPreferences) = with(sharedPreferences) {
    PushInfo(
            deviceToken = getString("DeviceTokenPushService.DEVICE_TOKEN", null),
            unSubscribeID = getString("DeviceTokenPushService.UNSUBSCRIBE_ID", null),
            subscribeID = getString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", null),
            loginTokenHashCode = getInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", 0).takeUnless { it == 0 },
            remoteConfigToggleState = getBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", false),
            localNotificationState = getBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", false)
    )
}
