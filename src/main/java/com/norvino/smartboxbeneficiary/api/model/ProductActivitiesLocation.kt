/*
 * Holds one page of activity locations alongside its pagination data.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductActivitiesLocation (
    val paging: Pagination,
    val data: Array<ActivityLocation>) {

}
