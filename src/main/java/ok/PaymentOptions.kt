package ok

import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import repository.BookingCheckoutRepository

/**
 * How the booked day of the checkout's activity is available: instantly, on request or not at all.
 */
class PaymentOptions(private val checkoutRepository: BookingCheckoutRepository) {

    /** Null when the checkout books another activity or product, or its day has no availability. */
    fun findAvailability(activityId: String?, productId: String): DayOption? {
        val checkout = checkoutRepository.checkoutDetailsData ?: return null
        val activity = checkout.detailedActivity
        if (activity.activityId != activityId || activity.product.id != productId) return null
        return activity.availability.items.firstOrNull { it.date == checkout.bookingDateRange.startDate }?.let(::DayOption)
    }

    data class DayOption(val dateAvailability: DateAvailability)
}
