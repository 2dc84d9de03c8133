/*
 * Value row for Info lists that compares by content: two summaries are equal only when their
 * selected filters are equal and their headerIndex values match, and hashCode mixes the same two
 * fields so equal rows also hash alike.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

/**
 * Summary row of a box, holding the filter its activities were searched with.
 */
class BoxSummaryInfo(val selectedFilter: FilterInformation) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "BoxSummaryInfo(selectedFilter=$selectedFilter, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoxSummaryInfo) return false
        if (selectedFilter != other.selectedFilter) return false
        if (headerIndex != other.headerIndex) return false
        return true
    }

    /**
     * Folds the filter's hash with headerIndex by the usual 31 multiplier; for a filter hash of 7
     * and headerIndex 2 the result is 7 * 31 + 2 = 219.
     */
    override fun hashCode(): Int {
        var result = selectedFilter.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
