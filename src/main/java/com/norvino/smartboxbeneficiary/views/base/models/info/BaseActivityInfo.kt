/*
 * Holds an activity item's position and data together with the headerIndex from Info. It defines
 * the index, data and headerIndex equality that the activity subclasses call before their own
 * checks.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.BaseActivity

open class BaseActivityInfo(
    val activityIndex: Int,
    open val activityData: BaseActivity
): Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "BaseActivityInfo(activityIndex=$activityIndex, activityData=$activityData, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseActivityInfo) return false

        if (activityIndex != other.activityIndex) return false
        if (activityData != other.activityData) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: activityIndex 2, data hash h and headerIndex 1 give (2*31 + h)*31 + 1 = 1923 +
        // 31h, with Int overflow wrapping.
        var result = activityIndex
        result = 31 * result + activityData.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
