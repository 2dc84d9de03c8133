/*
 * Pairs Pagination data with an array of ActivityWithLocation entries; generated equality compares
 * that array by reference.
 */
package com.norvino.smartboxbeneficiary.api.model

data class DetailedProductActivitiesLocation(
    val paging: Pagination,
    val data: Array<ActivityWithLocation>
)
