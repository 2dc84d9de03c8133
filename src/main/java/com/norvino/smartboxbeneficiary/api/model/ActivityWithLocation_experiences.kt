/*
 * Holds an experience's optional components array, which is null when not supplied.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityWithLocation_experiences(
    val components: Array<ActivityWithLocation_components>? = null
)
