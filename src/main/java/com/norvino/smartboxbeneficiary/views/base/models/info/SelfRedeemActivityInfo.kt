/*
 * Models a self-redeem activity row with a sort order string. It always sets enableFavourites to
 * false in the parent and passes its favourite, faded and gone flags up. Equality and hash run the
 * parent checks first, then add sortOrder and headerIndex.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.Activity

/**
 * The overriding flags replace the parent's, and parent equals reads them virtually, so setting
 * isFaded here changes what those comparisons see.
 */
class SelfRedeemActivityInfo(index: Int,
                             activityData: Activity,
                             val sortOrder: String,
                             override val isFavourite: Boolean = false,
                             override var isFaded: Boolean = false,
                             override var isGone: Boolean = false
): ActivityInfo(index, activityData, isFavourite = isFavourite, isFaded = isFaded, isGone = isGone, enableFavourites = false) {
    override var headerIndex: Int = 0

    override fun toString(): String {
        // Shows only the activity name, so rows with different sort orders print alike.
        return "SelfRedeemActivityInfo(${activityData.name})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelfRedeemActivityInfo) return false
        if (!super.equals(other)) return false

        if (sortOrder != other.sortOrder) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + sortOrder.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
