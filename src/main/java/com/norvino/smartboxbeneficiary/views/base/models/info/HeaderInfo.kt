/*
 * Models a section header row that holds its header type. Equality and hash use the type and
 * headerIndex, while toString shows only the type.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

class HeaderInfo(val headerType: HeaderType): Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "HeaderInfo($headerType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderInfo) return false

        if (headerType != other.headerType) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // Two headers of the same type are unequal once their headerIndex values differ.
        var result = headerType.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
