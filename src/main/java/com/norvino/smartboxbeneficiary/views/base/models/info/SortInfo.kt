/*
 * Holds a result count, sort label and connection flag as an Info item, and its equality and
 * hashing cover all four values, including the mutable headerIndex.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

class SortInfo(
    val resultsNumber: Int,
    val sort: String,
    val isConnected: Boolean? = true
) : Info{
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "SortInfo(resultsNumber=$resultsNumber, sort='$sort', isConnected=$isConnected)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SortInfo) return false

        if (resultsNumber != other.resultsNumber) return false
        if (sort != other.sort) return false
        if (isConnected != other.isConnected) return false
        // Because headerIndex is mutable and takes part here, set it before hashing.
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = resultsNumber
        result = 31 * result + sort.hashCode()
        // A null isConnected adds 0 to the hash instead of calling hashCode.
        result = 31 * result + (isConnected?.hashCode() ?: 0)
        result = 31 * result + headerIndex
        return result
    }

}
