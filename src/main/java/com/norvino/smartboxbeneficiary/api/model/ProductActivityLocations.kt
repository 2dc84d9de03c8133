/*
 * Wraps a bare array of activity locations, without pagination.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductActivityLocations (
    val data: Array<ActivityLocation>) {

    /**
     * Hashes by array contents rather than array identity.
     */
    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
