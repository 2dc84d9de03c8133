/*
 * Wraps a required, non-null array of FavoriteActivities in one data field.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductFavoriteActivities(
        val data: Array<FavoriteActivities>
)
