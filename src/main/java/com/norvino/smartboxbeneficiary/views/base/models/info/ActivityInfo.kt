/*
 * Models a full activity row as the base index and data plus flags for date selection, favourite,
 * faded, gone and enabled favourites. Equality runs the base check, then compares every flag and
 * headerIndex. The hash folds in the data, the date flag, headerIndex and the favourite, faded and
 * gone flags.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.Activity

/**
 * activityData narrows the base type to Activity, and base equals and hashCode read it through
 * this override. isFaded, isGone and enableFavourites are var, so changing them on a live item
 * also changes its equality and hash.
 */
open class ActivityInfo(activityIndex: Int,
                        override val activityData: Activity,
                        val hasDateSelected: Boolean = false,
                        open val isFavourite: Boolean = false,
                        open var isFaded: Boolean = false,
                        open var isGone: Boolean = false,
                        open var enableFavourites: Boolean = true
): BaseActivityInfo(activityIndex, activityData) {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "ActivityInfo($activityIndex, ${activityData.name}, favourite:$isFavourite, faded:$isFaded), gone:$isGone, enableFavourites:$enableFavourites"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityInfo) return false
        // The base check already compares activityIndex, plus activityData and headerIndex through
        // these overriding properties, so the lines below repeat two of its conditions.
        if (!super.equals(other)) return false

        if (activityData != other.activityData) return false
        if (hasDateSelected != other.hasDateSelected) return false
        if (isFavourite != other.isFavourite) return false
        if (isFaded != other.isFaded) return false
        if (isGone != other.isGone) return false
        if (headerIndex != other.headerIndex) return false
        if (enableFavourites != other.enableFavourites) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each step is result = 31 * result + field, so reordering the lines changes the hash
        // value.
        result = 31 * result + activityData.hashCode()
        result = 31 * result + hasDateSelected.hashCode()
        result = 31 * result + headerIndex.hashCode()
        result = 31 * result + isFavourite.hashCode()
        result = 31 * result + isFaded.hashCode()
        result = 31 * result + isGone.hashCode()
        return result
    }
}
