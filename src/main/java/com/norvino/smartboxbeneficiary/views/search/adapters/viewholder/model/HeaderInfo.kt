/*
 * Header row value for the search list: one header equals another only when both the string
 * resource and headerIndex match, and toString and hashCode use the same two fields.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model

import androidx.annotation.StringRes
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

/**
 * Row shown first in the search list; headerInfo is the string resource of its text.
 */
class HeaderInfo(@StringRes val headerInfo: Int) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "HeaderInfo(headerInfo=$headerInfo, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderInfo) return false
        if (headerInfo != other.headerInfo) return false
        if (headerIndex != other.headerIndex) return false
        return true
    }

    /**
     * Combines the two fields with a 31 multiplier; headerInfo 4 with headerIndex 0 gives 4 * 31 +
     * 0 = 124.
     */
    override fun hashCode(): Int {
        var result = headerInfo
        result = 31 * result + headerIndex
        return result
    }
}
