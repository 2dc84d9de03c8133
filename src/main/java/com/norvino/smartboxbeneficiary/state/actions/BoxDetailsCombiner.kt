/*
 * Merges one box with the result of an experience-details lookup and its booking details,
 * producing a new Box. The incoming pair carries a problem flag first and the details second. When
 * the flag is set, the booking data is ignored and the box loses its productId; otherwise the
 * booking is refreshed. The captured box is never mutated, only copied.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.extensions.models.api.getStatusAsEnum
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.functions.BiFunction

internal class BoxDetailsCombiner(private val box: Box) :
        BiFunction<Pair<Boolean, ExperienceDetails?>, BookingDetails, Box> {

    override fun apply(
            experienceDetailsMapResult:  Pair<Boolean, ExperienceDetails?>,
            bookingDetails: BookingDetails
    ): Box {
        // A true flag takes priority over any booking data. The details may still be null when the
        // flag is false.
        val isThereAnyProblem = experienceDetailsMapResult.first
        val experienceDetails = experienceDetailsMapResult.second
        return when{
            isThereAnyProblem -> {
                Log.e("BoxesActions",
                        "box(${box.id}) there was a problem getting experience details or booking, marking box as unavailable")
                return box.copy(productId = null)
            }
            else -> {
                Log.d("BoxesActions",
                        "box(${box.id}) " +
                                " experienceDetails($experienceDetails)" +
                                " bookingDetails($bookingDetails)"
                )
                // Only an existing booking is updated. If box.booking is null, the copy keeps a
                // null booking and the returned box equals the original.
                box.copy(
                        booking = box.booking?.copy(
                                startDate = bookingDetails.dateFrom,
                                endDate = bookingDetails.dateTo,
                                status = bookingDetails.getStatusAsEnum(),
                                bookingRawStatus = bookingDetails.status,
                                experienceDetails = experienceDetails
                        )
                )
            }
        }
    }
}
