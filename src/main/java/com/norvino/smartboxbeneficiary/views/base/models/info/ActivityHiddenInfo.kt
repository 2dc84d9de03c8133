/*
 * Wraps an activity as a hidden list item with no extra state, so equality adds only a type check
 * to the base comparison and the base hash is reused.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.BaseActivity

class ActivityHiddenInfo(index: Int,activityData: BaseActivity): BaseActivityInfo(index, activityData) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityHiddenInfo) return false
        if (!super.equals(other)) return false

        return true
    }


    override fun toString(): String {
        return "ActivityHiddenInfo()"
    }
}
