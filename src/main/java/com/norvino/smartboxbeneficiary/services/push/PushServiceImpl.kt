/*
 * Sends push subscription and unsubscription requests through PushApi, building a new client from
 * EndpointProvider's endpoint on every call. Both requests subscribe on the RxJava IO scheduler.
 * On success, each logs the time elapsed since the caller's startTime. Subscribe then maps the
 * response to its id, and unsubscribe maps completion to Unit. No observeOn is applied, so callers
 * choose their own delivery thread.
 */
package com.norvino.smartboxbeneficiary.services.push

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.PushApi
import com.norvino.smartboxbeneficiary.api.model.PushSubscription
import com.norvino.smartboxbeneficiary.api.model.PushUnsubscription
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.timeSinceTimestampInTo
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import kotlin.Unit

object PushServiceImpl : PushService {

    override fun subscribe(deviceToken: String, startTime: Long): Single<String> {
        // A fixed identifier is sent together with the caller's device token.
        return PushApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
            .sendPushSubscriptionAsync(PushSubscription("12bf0255-d1b3-4f49-8df0-32efa9cc5954", deviceToken))
            .subscribeOn(Schedulers.io())
            .map {

                // Runs only on success; a failed request passes its error downstream without a
                // timing line.
                Log.v(TAG, "subscribe end success took ${startTime.timeSinceTimestampInTo()} ms")
                // Only the response's id reaches the caller.
                it.id
            }
    }

    /**
     * toSingle turns the API's completion signal into one Unit value, matching the Single<Unit>
     * the interface requires.
     */
    override fun unsubscribe(unsubscriptionId: String, startTime: Long): Single<Unit> {
        return PushApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
            .sendPushUnsubscriptionAsync(PushUnsubscription(unsubscriptionId))
            .subscribeOn(Schedulers.io())
            .toSingle {

                Log.v(TAG, "unsubscribe end success took ${startTime.timeSinceTimestampInTo()} ms")
                Unit
            }
    }

    const val TAG = "PushServiceImpl"
}
