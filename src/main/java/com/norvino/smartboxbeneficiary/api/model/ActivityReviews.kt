/*
 * Holds Review entries in data alongside their Pagination details in paging.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityReviews (
    val paging: Pagination,
    val data: Array<Review>
)
