package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

/**
 * Row that starts a search with its filter. Equality and hash use the filter only; subclasses add
 * their own fields.
 */
open class FilterInfo(val filter: FilterInformation) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "FilterInfo(filter=$filter)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterInfo) return false
        if (filter != other.filter) return false
        return true
    }

    override fun hashCode(): Int {
        return filter.hashCode()
    }
}
