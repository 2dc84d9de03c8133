/*
 * Builds the navigation requests that the non-stay activity list passes to the navigation
 * controller. Each companion function returns a NavDirections naming one action ID. Only the
 * filter-booking route carries an argument: it packs the chosen ActivityType into a Bundle when
 * the controller asks for its arguments.
 */
package com.norvino.beneficiary.booking.activities.list.nonstay

import android.os.Bundle
import android.os.Parcelable
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import java.io.Serializable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norvino.smartboxbeneficiary.R.id as Id

// Navigation actions leading away from the non-stay activity list.
class NonStayListDirections private constructor() {
    /**
     * As a data class, two instances are equal when their activityType values are equal, so
     * equality follows the single argument.
     */
    private data class ToFilterBookingAction(val activityType: ActivityType) : NavDirections {
        override fun getActionId(): Int = Id.action_experienceNonStayListFragment_to_filterBooking

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked first, so a type that implements both interfaces is stored
            // with putParcelable. An enum that does not implement Parcelable still reaches the
            // Serializable branch, because java.lang.Enum is Serializable.
            if (Parcelable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putParcelable("activityType", this.activityType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putSerializable("activityType", this.activityType as Serializable)
            } else {
                // The type check runs each time getArguments is called, not at construction. An
                // unsupported type therefore fails only when navigation reads the arguments.
                throw UnsupportedOperationException(ActivityType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }

        override fun toString(): String =
            "ActionExperienceNonStayListFragmentToFilterBooking(activityType=" + activityType + ")"
    }

    companion object DirectionFactory {
        fun toFavoriteActivities(): NavDirections = ActionOnlyNavDirections(Id.action_experienceListNonStayFragment_to_favoriteActivitiesFragment)
        fun toMap(): NavDirections = ActionOnlyNavDirections(Id.action_experienceListNonStayFragment_to_mapFragment)
        fun toActivityDetails(): NavDirections = ActionOnlyNavDirections(Id.action_experienceNonStayListFragment_to_activityDetailsFragment)
        /**
         * This is the only factory function that takes a value. The value ends up in the Bundle
         * under the key "activityType".
         */
        fun toFilterBooking(activityType: ActivityType): NavDirections = ToFilterBookingAction(activityType)

        fun toGlobalCalendar(): NavDirections = ActionOnlyNavDirections(Id.action_experienceNonStayList_to_globalCalendar)
        fun toPredictiveSearch(): NavDirections = ActionOnlyNavDirections(Id.action_experienceNonStayList_to_predictiveSearch)
        fun toTaltaRa(): NavDirections = ActionOnlyNavDirections(Id.action_experienceNonStayList_to_taltaRa)
    }
}
