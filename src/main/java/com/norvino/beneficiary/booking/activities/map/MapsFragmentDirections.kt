/*
 * Builds navigation directions for leaving the maps screen. Most routes carry no arguments and
 * wrap a resource action id in ActionOnlyNavDirections. The filter-booking route instead packs an
 * ActivityType into a Bundle.
 */
package com.norvino.beneficiary.booking.activities.map

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import java.io.Serializable
import com.norvino.smartboxbeneficiary.R.id as Id

class MapsFragmentDirections {
    /**
     * As a data class, two instances holding equal activityType values compare equal.
     */
    private data class ActionMapsFragmentToFilterBooking(val activityType: ActivityType) :
        NavDirections {
        override fun getActionId(): Int = Id.action_mapsFragment_to_filterBooking

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Which branch runs depends only on ActivityType's declared supertypes. Enums are
                // Serializable, so an enum type takes the second branch.
                if (Parcelable::class.java.isAssignableFrom(ActivityType::class.java)) {
                    result.putParcelable("activityType", this.activityType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ActivityType::class.java)) {
                    result.putSerializable("activityType", this.activityType as Serializable)
                } else {
                    // This fires only when getArguments is called, not when openFilterBooking
                    // creates the directions.
                    throw UnsupportedOperationException(ActivityType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * This is the only route here with an argument, stored under the key "activityType".
         */
        fun openFilterBooking(activityType: ActivityType): NavDirections =
            ActionMapsFragmentToFilterBooking(activityType)

        fun openPredictiveSearch(): NavDirections =
            ActionOnlyNavDirections(Id.action_mapsFragment_to_predictiveSearchFragment)

        fun openFavoriteActivities(): NavDirections =
            ActionOnlyNavDirections(Id.action_mapsFragment_to_favoriteActivitiesFragment)

        fun openGlobalCalendar(): NavDirections =
            ActionOnlyNavDirections(Id.action_mapsFragment_to_globalCalendarFragment)

        fun openTaltaRa(): NavDirections =
            ActionOnlyNavDirections(Id.action_mapsFragment_to_taltaRa)

        fun openActivityDetails(): NavDirections =
            ActionOnlyNavDirections(Id.action_experienceMapFragment_to_activityDetailsFragment)

    }
}
