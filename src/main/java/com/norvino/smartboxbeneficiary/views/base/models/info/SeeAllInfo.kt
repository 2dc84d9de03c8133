/*
 * Models a see-all row that records a nullable connection flag defaulting to true. Equality and
 * hash use that flag and headerIndex.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

class SeeAllInfo(val isConnected: Boolean? = true): Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "SeeAllInfo(isConnected=$isConnected, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SeeAllInfo) return false

        if (isConnected != other.isConnected) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // A null flag hashes to 0, true to 1231 and false to 1237, so all three states give
        // distinct terms.
        var result = isConnected.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
