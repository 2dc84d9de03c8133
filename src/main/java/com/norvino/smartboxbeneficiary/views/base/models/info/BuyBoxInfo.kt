/*
 * Stands for a buy-box row that is compared only by headerIndex. Two instances with the same
 * headerIndex are equal and hash to that index.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

class BuyBoxInfo(headerType: HeaderType): HeaderTypeInfo(headerType) {
    override var headerIndex = 0

    override fun toString(): String {
        return "BuyBoxInfo(headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BuyBoxInfo) return false

        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is headerIndex itself, so headerIndex 3 hashes to 3.
        var result = headerIndex
        return result
    }
}
