/*
 * Decides whether a push subscription or unsubscription is due and performs it through PushService
 * as RxJava Singles. Every operation returns a copy of PushInfo rather than changing it: success
 * sets subscribeID or clears unSubscribeID, and failure wraps the current state in PushException.
 * retrieveDeviceToken fills deviceToken from Firebase, and subscribe needs that value to be
 * non-null.
 */
package com.norvino.smartboxbeneficiary.extensions.models.push

import com.google.firebase.iid.FirebaseInstanceId
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.services.PushException
import com.norvino.smartboxbeneficiary.services.PushInfo
import com.norvino.smartboxbeneficiary.services.isLoggedIn
import com.norvino.smartboxbeneficiary.services.push.PushService
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single

fun PushInfo.hasUnsubscribePending(): Boolean {
    val isFeatureToggleEnabled = this.remoteConfigToggleState
    val areLocalNotificationsEnabled = this.localNotificationState
    // The local holds the inverse of the answer. For example, with the toggle on, notifications
    // off and unSubscribeID set, it is false, so true is returned.
    val hasUnsubscribePending = (isFeatureToggleEnabled && areLocalNotificationsEnabled) || this.unSubscribeID == null
    Log.v("DeviceTokenPushService", "isFeatureToggleEnabled($isFeatureToggleEnabled) areLocalNotificationsEnabled($areLocalNotificationsEnabled) subscribeID(${this.subscribeID}) hasUnsubscribePending(${!hasUnsubscribePending})")
    return !hasUnsubscribePending
}

fun PushInfo.unsubscribe(pushService: PushService): Single<PushInfo> {
    // requireNotNull throws before any Single is built when unSubscribeID is null, so
    // hasUnsubscribePending should be checked first.
    return pushService.unsubscribe(requireNotNull(this.unSubscribeID)).map {
        Log.v("DeviceTokenPushService", "Unsubscribe successful: ${this.unSubscribeID}")
        this.clearUnSubscribe()
    }.onErrorResumeNext { e: Throwable ->
        Log.v("DeviceTokenPushService", "Unsubscribe failed: ${this.unSubscribeID}", e)
        // The wrapped state still carries unSubscribeID, so it keeps reporting a pending
        // unsubscribe.
        Single.error(PushException(this, e))
    }
}

fun PushInfo.clearUnSubscribe(): PushInfo {
    return this.copy(unSubscribeID = null)
}

fun PushInfo.hasSubscribePending(): Boolean {
    val isLoggedIn = this.isLoggedIn()
    val isFeatureToggleEnabled = this.remoteConfigToggleState
    val areLocalNotificationsEnabled = this.localNotificationState
    // All five conditions must hold, so an existing subscribeID or a missing device token means
    // nothing is pending.
    val hasSubscribePending = isFeatureToggleEnabled && areLocalNotificationsEnabled && isLoggedIn && this.deviceToken != null && this.subscribeID == null
    Log.v("DeviceTokenPushService", "hasSubscribePending isLoggedIn($isLoggedIn, ${this.loginTokenHashCode}) isFeatureToggleEnabled($isFeatureToggleEnabled) areLocalNotificationsEnabled($areLocalNotificationsEnabled) deviceToken(${this.deviceToken}) subscribeID(${this.subscribeID}) hasSubscribePending($hasSubscribePending)")
    return hasSubscribePending
}

fun PushInfo.subscribe(pushService: PushService): Single<PushInfo> {
    val deviceToken = requireNotNull(this.deviceToken)
    return pushService.subscribe(deviceToken).map { pushNotificationId: String ->
        Log.v("DeviceTokenPushService", "Subscribe successful: $deviceToken -> $pushNotificationId")
        this.updateSubscription(deviceToken, pushNotificationId)
    }.onErrorResumeNext { e: Throwable ->
        // An unauthorized response drops the stored login token hash
        val pushData = if (e is ClientException && e.statusCode == 401) this.copy(loginTokenHashCode = null) else this
        Log.v("DeviceTokenPushService", "Subscribe failed: ${this.subscribeID}", e)
        Single.error(PushException(pushData, e))
    }
}

/**
 * Stores the returned id only when the subscribed token equals this state's deviceToken; otherwise
 * the state comes back unchanged.
 */
private fun PushInfo.updateSubscription(deviceToken: String, pushNotificationId: String): PushInfo {
    return if (deviceToken == this.deviceToken) {
        this.copy(subscribeID = pushNotificationId)
    } else this
}

fun PushInfo.retrieveDeviceToken(): Single<PushInfo> {
    return Single.create { emitter ->
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            val response = if (!task.isSuccessful) {
                Log.w("DeviceTokenPushService", "getInstanceId failed", task.exception ?: Exception("getInstanceId failed"))
                null
            } else {
                task.result?.token.also {
                    Log.v("BaseNorvinoBehaviourViewModel", "getInstanceId succeeded - token($it)")
                }
            }
            // Success is emitted in both branches, so a failed lookup produces a copy whose
            // deviceToken is null instead of an error. That null makes hasSubscribePending false.
            emitter.onSuccess(this.copy(deviceToken = response))
        }
    }
}
