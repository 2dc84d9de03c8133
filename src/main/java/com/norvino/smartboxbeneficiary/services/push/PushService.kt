/*
 * Contract for push registration. The startTime defaults are evaluated at each call, so by default
 * timing starts at the call itself.
 */
package com.norvino.smartboxbeneficiary.services.push

import io.reactivex.Single

import kotlin.Unit

interface PushService {
    fun subscribe(deviceToken: String, startTime: Long = System.currentTimeMillis()): Single<String>
    fun unsubscribe(
        unsubscriptionId: String,
        startTime: Long = System.currentTimeMillis()
    ): Single<Unit>
}
