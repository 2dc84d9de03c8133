package com.norvino.beneficiary.data.vouchers.legacy.models.utils

import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import org.threeten.bp.LocalDate

/**
 * The nights of the selected stay: from check-in to the night before check-out.
 */
fun UpsellSelectionInformation.selectedNights(): List<LocalDate> {
    val start = selectedStart ?: return emptyList()
    val end = selectedEnd ?: return emptyList()
    return generateSequence(start) { it.plusDays(1) }.takeWhile { it.isBefore(end) }.toList()
}

/** The nights of the selected stay after the ones the box includes. */
fun UpsellSelectionInformation.extraNights(): List<LocalDate> = selectedNights().drop(bookingInformation.duration ?: 0)

/**
 * What the selected stay costs on top of the box: the Plus supplement and each extra night at its
 * price.
 */
fun UpsellSelectionInformation.calculatePrice(): LocalPrice = LocalPrice(
    plusPrice.value + extraNights().map { nightPrices[it] ?: 0f }.sum(),
    plusPrice.currencyCode
)

/** The availability of one night, UNKNOWN when the backend gave none for it. */
fun checkAvailability(selection: UpsellSelectionInformation, date: LocalDate): DateAvailability.Status =
    selection.availabilities.firstOrNull { it.date == date }?.dayStatus ?: DateAvailability.Status.UNKNOWN

/**
 * The availability of the whole selected stay: unavailable if one night is, on request if one is,
 * else available (UNKNOWN without a stay).
 */
fun calculateAvailabilityStatus(selection: UpsellSelectionInformation): DateAvailability.Status {
    val statuses = selection.selectedNights().map { checkAvailability(selection, it) }
    return when {
        statuses.isEmpty() -> DateAvailability.Status.UNKNOWN
        DateAvailability.Status.UNAVAILABLE in statuses || DateAvailability.Status.UNKNOWN in statuses -> DateAvailability.Status.UNAVAILABLE
        DateAvailability.Status.PROVISIONAL in statuses -> DateAvailability.Status.PROVISIONAL
        else -> DateAvailability.Status.AVAILABLE
    }
}
