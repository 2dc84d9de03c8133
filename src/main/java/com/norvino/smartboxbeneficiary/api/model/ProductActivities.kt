/*
 * Holds one page of instant-booking activities alongside its pagination data.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductActivities (
    val paging: Pagination,
    val data: Array<ActivityInstantBooking>) {

}
