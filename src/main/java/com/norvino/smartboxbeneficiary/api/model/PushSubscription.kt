/*
 * Pairs an application id with a device token, both required strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class PushSubscription(
        val applicationId: String,
        val deviceToken: String)
