/*
 * Models a box row with its loading flag and passes the header type to the parent. Equality and
 * hash use the box, the loading flag and headerIndex.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

open class BoxInfo(val box: Box, headerType: HeaderType, val loading: Boolean): HeaderTypeInfo(headerType) {
    override var headerIndex = 0

    override fun toString(): String {
        return "BoxInfo(box=$box, loading=$loading, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoxInfo) return false

        if (box != other.box) return false
        if (loading != other.loading) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = box.hashCode()
        // false hashes to 1237 and true to 1231, so flipping loading moves the final hash by 6 *
        // 31 = 186.
        result = 31 * result + loading.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
