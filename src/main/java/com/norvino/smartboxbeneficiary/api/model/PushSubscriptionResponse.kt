/*
 * Carries a single required id string and no other fields.
 */
package com.norvino.smartboxbeneficiary.api.model

data class PushSubscriptionResponse(
  val id: String
)
