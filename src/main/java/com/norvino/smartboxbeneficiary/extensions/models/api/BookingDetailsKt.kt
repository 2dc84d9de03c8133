/*
 * Reduces a booking's raw status string to the states shown for a box booking.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails

fun BookingDetails.getStatusAsEnum(): BoxBookingDetails.Status? {
    // Cancelled and every in-progress state count as PENDING, and only "complete" is CONFIRMED.
    // Unknown or null strings give null, so callers must handle a missing status.
    return when (status) {
        "created",
        "pendingPayment",
        "processingPaid",
        "notIntegratedToErp",
        "cancellationToErp",
        "integrationToErp",
        "pendingPartnerConfirmation",
        "cancelled" -> BoxBookingDetails.Status.PENDING
        "complete" -> BoxBookingDetails.Status.CONFIRMED
        else -> null
    }
}
