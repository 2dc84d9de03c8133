/*
 * Turns the combined screen state (the activity, the selected date, the booking lookup result and
 * a no-action flag) into one ActivityActionType for the main action. Checks run in a fixed order:
 * the no-action flag, then a missing partner, magazines, reservable activities by booking result
 * and date status, then a partner phone number, falling back to ActionlessActivity.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import androidx.arch.core.util.Function
import com.norvino.smartboxbeneficiary.extensions.models.isMagazine
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import org.threeten.bp.LocalDate

internal object ActivityActionTypeMapper : Function<Quadruple<Activity?, LocalDate?, Result<BookingInformation>?, Boolean?>, ActivityActionType> {
    override fun apply(quadruple: Quadruple<Activity?, LocalDate?, Result<BookingInformation>?, Boolean?>): ActivityActionType {
        val (activity, date, bookingInformation, noActionAvailable) = quadruple

        val activityContactInformation = activity?.partner?.phoneNumber
        // Only an explicit true forces ActionlessActivity; null or false go on to the other
        // checks.
        return if (noActionAvailable == true) {
            ActionlessActivity
        } else {
            // A null activity or a missing partner counts as loading, and past this check activity
            // is smart-cast to non-null.
            if (activity?.partner == null) {
                LoadingActivity
            } else if (activity.isMagazine()) {
                SubscribableMagazine
            } else if (activity.isReservable == true) {
                // A null booking result still counts as loading; a failed Result gives
                // ActionlessActivity.
                if (bookingInformation == null)
                    LoadingActivity
                else if (bookingInformation.isSuccess) {
                    val bookingInfo = bookingInformation.getOrThrow()
                    // A null date, or a date with no entry in the availability map, gives a null
                    // status, and that falls to SchedulableActivity.
                    val dateAvailability = bookingInfo.availability[date]
                    val stayStatus = dateAvailability?.stayStatus
                    when (stayStatus) {
                        // Only AVAILABLE or PROVISIONAL make the selected date bookable directly;
                        // any other status offers scheduling instead.
                        DateAvailability.Status.AVAILABLE, DateAvailability.Status.PROVISIONAL -> BookableActivity(date!!, bookingInfo)
                        else -> SchedulableActivity(bookingInfo)
                    }
                } else ActionlessActivity
            } else if (!activityContactInformation.isNullOrEmpty()) {
                // Reached only when isReservable is false or null, and only with a non-empty phone
                // number.
                CallableActivity(activityContactInformation)
            } else ActionlessActivity

        }
    }
}
