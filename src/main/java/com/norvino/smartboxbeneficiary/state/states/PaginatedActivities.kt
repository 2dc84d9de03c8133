/*
 * Holds one page of activities with its paging details, and makes equality and hashing depend on
 * the array contents.
 */
package com.norvino.smartboxbeneficiary.state.states

import com.norvino.smartboxbeneficiary.api.model.Pagination

data class PaginatedActivities(
        val paging: Pagination,
        val data: Array<BaseActivity>
) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PaginatedActivities

        if (paging != other.paging) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paging.hashCode()
        // Uses contentHashCode so that two instances equal by contentEquals also share a hash
        // code.
        result = 31 * result + data.contentHashCode()
        return result
    }
}
