package price

import kx.Price2
import repository.BookingCheckoutRepository

/** What the checkout in progress costs in all: null when none is in progress. */
class CheckoutPrice(private val checkoutRepository: BookingCheckoutRepository) {

    fun fetch(): Price2? = checkoutRepository.checkoutDetailsData?.totalPrice
}
