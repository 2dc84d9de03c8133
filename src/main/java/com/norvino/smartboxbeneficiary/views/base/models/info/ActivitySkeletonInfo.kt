/*
 * Represents a placeholder activity row that carries only an index and data. Equality and hash are
 * the base ones plus a type check and a headerIndex term, and toString shows only the index and
 * the data id.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.BaseActivity

class ActivitySkeletonInfo(activityIndex: Int, activityData: BaseActivity): BaseActivityInfo(activityIndex, activityData) {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "ActivitySkeletonInfo($activityIndex, ${activityData.id})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivitySkeletonInfo) return false
        if (!super.equals(other)) return false

        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // headerIndex enters the hash twice, once in the base and once here.
        result = 31 * result + headerIndex
        return result
    }
}
