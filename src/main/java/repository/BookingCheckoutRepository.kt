package repository

import app.checkout2.CheckoutDetailsData
import app.experience.BookingDetails2
import core.PaymentResult
import result.ApiResult

/**
 * The checkout of an upsell booking between its screens: the booking as chosen and filled in, and
 * its requests (a free booking, a paid one, and the booking the backend then holds).
 */
interface BookingCheckoutRepository {
    var checkoutDetailsData: CheckoutDetailsData?

    suspend fun performFreeBooking(): ApiResult<Unit>

    suspend fun getBookingDetails(): ApiResult<BookingDetails2>

    fun saveCheckoutDetails(checkoutDetailsData: CheckoutDetailsData)

    fun applyUserInfo(checkoutDetailsData: CheckoutDetailsData, userInfoJson: String?)

    /** A paid booking: the payment page to open, or why it failed. */
    suspend fun performPaidBooking(paymentMethod: String): PaymentResult<String>
}
