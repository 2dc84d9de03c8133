/*
 * Wraps a required, non-null array of ActivityDetails in one data field.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductFavoriteActivitiesDetailed(
  val data: Array<ActivityDetails>
)
