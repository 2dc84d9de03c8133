/*
 * Registers and removes this device's push subscription by posting to the push endpoints through
 * ApiClient. Both calls block on the io scheduler and report their result on the main thread.
 */
package com.norvino.smartboxbeneficiary.api

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.PushSubscription
import com.norvino.smartboxbeneficiary.api.model.PushSubscriptionResponse
import com.norvino.smartboxbeneficiary.api.model.PushUnsubscription
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Push subscriptions of the logged-in beneficiary's device.
 */
class PushApi(basePath: String) : ApiClient(basePath) {

    /**
     * request returns null when a successful response has an empty body, so the !! turns that case
     * into the Single's error.
     */
    fun sendPushSubscriptionAsync(body: PushSubscription): Single<PushSubscriptionResponse> =
        async { request("POST", "push/subscription", body = body, returnType = PushSubscriptionResponse::class.java)!! }

    fun sendPushUnsubscriptionAsync(body: PushUnsubscription): Completable =
        asyncCompletable { request<Unit>("POST", "push/unsubscription", body = body) }
}
