package com.norvino.beneficiary.booking.activities.list.stay

import android.os.Bundle
import android.os.Parcelable
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import java.io.Serializable
import androidx.navigation.ActionOnlyNavDirections as a_2
import androidx.navigation.NavDirections as v_2
import com.norvino.smartboxbeneficiary.R.id as Id

// Navigation actions leading away from the stay activity list.
class StayListDirections private constructor() {
    /**
     * Being a data class, two actions with the same activityType compare equal.
     */
    private data class ToFilterBookingAction(val activityType: ActivityType) : v_2 {
        override fun getActionId(): Int = Id.action_stayActivities_to_filterBooking

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Same order as the non-stay list: Parcelable wins over Serializable, and enums fall
            // to putSerializable.
            if (Parcelable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putParcelable("activityType", this.activityType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ActivityType::class.java)) {
                result.putSerializable("activityType", this.activityType as Serializable)
            } else {
                // The message also names enums, which reach the Serializable branch instead of
                // this one.
                throw UnsupportedOperationException(ActivityType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }

        override fun toString(): String =
            "ActionStayActivitiesToFilterBooking(activityType=" + activityType + ")"
    }

    companion object DirectionFactory {
        fun toActivityDetails(): v_2 = a_2(Id.action_experienceListStayFragment_to_activityDetailsFragment)
        fun toFavoriteActivities(): v_2 = a_2(Id.action_experienceListStayFragment_to_favoriteActivitiesFragment)
        fun toMap(): v_2 = a_2(Id.action_experienceListStayFragment_to_mapFragment)
        fun toGlobalCalendar(): v_2 = a_2(Id.action_experienceStayList_to_globalCalendar)
        fun toPredictiveSearch(): v_2 = a_2(Id.action_experienceStayList_to_predictiveSearch)
        fun toTaltaRa(): v_2 = a_2(Id.action_experienceStayList_to_taltaRa)
        /**
         * This action differs from the non-stay version only in its action id and toString name.
         */
        fun toFilterBooking(activityType: ActivityType): v_2 = ToFilterBookingAction(activityType)
    }
}
