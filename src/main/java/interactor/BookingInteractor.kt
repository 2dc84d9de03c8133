/*
 * Turns the checkout repository's current details into an ApiResult holding the activity being
 * booked.
 */
package interactor

import app.checkout2.ActivityListing
import errors.ApiError
import repository.BookingCheckoutRepository
import result.ApiResult

/**
 * The activity that the checkout in progress books.
 */
class BookingInteractor(private val checkoutRepository: BookingCheckoutRepository) {

    /**
     * Reads checkoutDetailsData once; when it is null, no request is made and a failure with a
     * fixed message is returned.
     */
    suspend fun getActivityListing(): ApiResult<ActivityListing.SelectedActivity> =
        checkoutRepository.checkoutDetailsData?.let { ApiResult.ApiSuccess(it.detailedActivity) }
            ?: ApiResult.ApiFailure(error = ApiError("No checkout in progress"))
}
