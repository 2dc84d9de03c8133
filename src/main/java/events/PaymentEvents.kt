package events

import kx.Price2
import org.threeten.bp.LocalDate
import selection.BookingSelectionFactory
import java.util.Locale

/** What analytics records of a paid booking once the payment page is given. */
data class PaymentSuccessEvent(
    val country: String?,
    val activityId: String,
    val dateAvailability: String,
    val endDate: LocalDate,
    val isFavourite: Boolean,
    val withoutExtraNights: Boolean
)

/** What analytics records of a paid booking that the backend refused. */
data class PaymentFailureEvent(
    val country: String?,
    val activityId: String,
    val dateAvailability: String,
    val endDate: LocalDate,
    val errorCode: String,
    val message: String
)

/** What analytics records when the billing details lead to the review of a booking. */
data class BillingReviewEvent(
    val activityId: String,
    val price: Price2?,
    val locale: Locale?,
    val selection: BookingSelectionFactory.BookingSelection?
)

/** What analytics records of the sheet that tells which box pays a Plus booking: shown, then dismissed. */
data class SourceBoxInfoEvent(val sourceBoxId: String, val dismissed: Boolean)
