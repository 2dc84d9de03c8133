/*
 * Turns free search text into a filter item by wrapping it in FilterInformation. It adds
 * headerIndex on top of the parent's equality, hash and text.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

class SearchInfo(searchText: String): FilterInfo(FilterInformation(searchText)) {
    override var headerIndex: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match, so a subclass instance never equals a SearchInfo, and
        // the cast below cannot fail.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SearchInfo

        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + headerIndex
        return result
    }

    override fun toString(): String {
        return "SearchInfo(headerIndex=$headerIndex) ${super.toString()}"
    }
}
