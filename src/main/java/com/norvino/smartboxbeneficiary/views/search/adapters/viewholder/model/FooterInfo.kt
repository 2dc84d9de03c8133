/*
 * Footer row value for the search list: one footer equals another only when both the string
 * resource and headerIndex match, and toString and hashCode use the same two fields.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model

import androidx.annotation.StringRes
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

/**
 * Row shown last in the search list; footerInfo is the string resource of its text.
 */
class FooterInfo(@StringRes val footerInfo: Int) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "FooterInfo(footerInfo=$footerInfo, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FooterInfo) return false
        if (footerInfo != other.footerInfo) return false
        if (headerIndex != other.headerIndex) return false
        return true
    }

    /**
     * Combines the two fields with a 31 multiplier; footerInfo 5 with headerIndex 1 gives 5 * 31 +
     * 1 = 156.
     */
    override fun hashCode(): Int {
        var result = footerInfo
        result = 31 * result + headerIndex
        return result
    }
}
