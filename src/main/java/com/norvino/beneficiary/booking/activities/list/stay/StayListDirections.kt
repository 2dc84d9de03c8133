/*
 * Supplies the stay activity list's outgoing navigation actions as NavDirections objects built
 * through the companion. The private constructor leaves the companion as the only entry point. Six
 * routes are bare action IDs. The filter-booking route wraps an ActivityType and turns it into
 * Bundle arguments on demand.
 */
package com.norvino.beneficiary.booking.activities.list.stay

import android.os.Bundle
import android.os.Parcelable
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import java.io.Serializable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norvino.smartboxbeneficiary.R.id as Id

// Navigation actions leading away from the stay activity list.
class StayListDirections private constructor() {
    /**
     * Data-class equality and hashing cover only activityType, so two filter actions with the same
     * type are interchangeable.
     */
    private data class ToFilterBookingAction(val activityType: ActivityType) : NavDirections {
        override fun getActionId(): Int = Id.action_stayActivities_to_filterBooking

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is preferred over Serializable when the class implements both. Java enums
            // are always Serializable, so an enum that is not Parcelable takes the second branch.
            if (Parcelable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putParcelable("activityType", this.activityType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putSerializable("activityType", this.activityType as Serializable)
            } else {
                // This is reached only if ActivityType implements neither interface. The exception
                // surfaces when the arguments are requested, not when toFilterBooking is called.
                throw UnsupportedOperationException(ActivityType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }

        override fun toString(): String =
            "ActionStayActivitiesToFilterBooking(activityType=" + activityType + ")"
    }

    companion object DirectionFactory {
        fun toActivityDetails(): NavDirections = ActionOnlyNavDirections(Id.action_experienceListStayFragment_to_activityDetailsFragment)
        fun toFavoriteActivities(): NavDirections = ActionOnlyNavDirections(Id.action_experienceListStayFragment_to_favoriteActivitiesFragment)
        fun toMap(): NavDirections = ActionOnlyNavDirections(Id.action_experienceListStayFragment_to_mapFragment)
        fun toGlobalCalendar(): NavDirections = ActionOnlyNavDirections(Id.action_experienceStayList_to_globalCalendar)
        fun toPredictiveSearch(): NavDirections = ActionOnlyNavDirections(Id.action_experienceStayList_to_predictiveSearch)
        fun toTaltaRa(): NavDirections = ActionOnlyNavDirections(Id.action_experienceStayList_to_taltaRa)
        /**
         * The argument is held unconverted in the returned action until getArguments stores it
         * under "activityType".
         */
        fun toFilterBooking(activityType: ActivityType): NavDirections = ToFilterBookingAction(activityType)
    }
}
