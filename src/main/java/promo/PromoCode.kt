package promo

import app.checkout2.ActivityListing
import errors.ApiError
import repository.BookingCheckoutRepository
import result.ApiResult

/**
 * The activity of the checkout in progress, as its price (with any discount) applies to it.
 */
class PromoCode(private val checkoutRepository: BookingCheckoutRepository) {

    suspend fun load(): ApiResult<ActivityListing.SelectedActivity> =
        checkoutRepository.checkoutDetailsData?.let { ApiResult.ApiSuccess(it.detailedActivity) }
            ?: ApiResult.ApiFailure(error = ApiError("No checkout in progress"))
}
