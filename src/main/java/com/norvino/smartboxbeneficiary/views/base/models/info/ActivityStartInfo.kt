package com.norvino.smartboxbeneficiary.views.base.models.info

/**
 * Row without data of its own. Any two instances with the same headerIndex are equal.
 */
class ActivityStartInfo : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "ActivityStartInfo(headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityStartInfo) return false
        if (headerIndex != other.headerIndex) return false
        return true
    }

    override fun hashCode(): Int {
        return headerIndex
    }
}
