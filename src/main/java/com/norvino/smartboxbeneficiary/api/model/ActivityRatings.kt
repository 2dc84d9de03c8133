/*
 * Wraps an array of Rating entries under a single data field.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityRatings(
    val data: Array<Rating>
)
