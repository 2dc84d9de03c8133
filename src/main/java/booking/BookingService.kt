package booking

import app.checkout2.ActivityListing
import repository.BookingCheckoutRepository

/**
 * The activity that a voucher books in the checkout in progress, with its price and availability.
 */
class BookingService(private val checkoutRepository: BookingCheckoutRepository) {

    /** Null when the checkout books with another voucher or another product. */
    fun findPrice(voucherCode: String?, productId: String): ActivityListing.SelectedActivity? =
        checkoutRepository.checkoutDetailsData
            ?.takeIf { it.voucher.code == voucherCode && it.detailedActivity.product.id == productId }
            ?.detailedActivity
}
