/*
 * Wraps one required id string; the trailing comma after it is legal Kotlin.
 */
package com.norvino.smartboxbeneficiary.api.model

data class FavoriteActivities(
    val id: String,
)
