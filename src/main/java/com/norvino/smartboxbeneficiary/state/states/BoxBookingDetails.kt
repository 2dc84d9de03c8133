/*
 * Parcelable data class holding a booking's experience and partner ids, start and optional end
 * time, and status; equals and copy come from these fields.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDateTime

@Parcelize
data class BoxBookingDetails(
    val experienceId: String,
    val partnerId: String,
    val startDate: LocalDateTime,
    val endDate: LocalDateTime? = null,
    val status: Status? = null,
    val bookingRawStatus: String? = null,
    val experienceDetails: ExperienceDetails? = null,
) : Parcelable {
    /**
     * status may be null, leaving neither value set.
     */
    enum class Status { CONFIRMED, PENDING }
}
