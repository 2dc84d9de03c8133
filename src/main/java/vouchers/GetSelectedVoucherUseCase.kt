package vouchers

import repository.BookingCheckoutRepository

/**
 * The voucher that the checkout in progress books with, and the activity it books.
 */
class GetSelectedVoucherUseCase(private val checkoutRepository: BookingCheckoutRepository) {

    /** Fails when no checkout is in progress. */
    suspend fun execute(): SelectedVoucher {
        val checkout = checkoutRepository.checkoutDetailsData ?: throw IllegalStateException("No checkout in progress")
        return SelectedVoucher(checkout.voucher.code, checkout.detailedActivity.activityId)
    }

    data class SelectedVoucher(val voucherCode: String, val activityId: String)
}
