/*
 * Immutable, parcelable snapshot of an activity booking being filled in; only activityId and
 * experienceId are required, and bookingDuration defaults to -1 until a duration is set.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

@Parcelize
data class CurrentActivityBooking(
        val activityId: String,
        val experienceId: String,
        val userInfo: UserInfo? = null,
        val selectedDate: LocalDate? = null,
        val instantBooking: Boolean? = false,
        val bookingAvailability: Map<LocalDate, DateAvailability>? = null,
        val bookingDuration: Int = -1,
        val additionalRequirements: String? = null
) : Parcelable
