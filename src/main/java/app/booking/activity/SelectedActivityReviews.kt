/*
 * Requests the selected activity's reviews, most recent first, from page 0 and offset 0 with
 * passengerLimit as the page size, and wraps the outcome in ApiResult.
 */
package app.booking.activity

import activity.ActivityListing.SelectedActivity
import com.norvino.beneficiary.api.model.ActivityReviews
import result.ApiResult
import result.ApiResult.ApiFailure
import result.ApiResult.ApiSuccess
import result.toApiError
import reviews.ReviewOptions.ReviewSort

/**
 * Fetches the most recent reviews of the selected activity, keyed the same way
 * as the details call.
 */
suspend fun BookingActivitiesRepositoryImpl.selectedActivityReviews(selected: SelectedActivity, fallbackProductCode: String): ApiResult<com.norvino.beneficiary.api.model.ActivityReviews> = try {
    // The first key falls back to fallbackProductCode when optionCode() is null, and the start
    // date falls back to bookingDate() when selectedDate() is null.
    ApiSuccess(
        productApi.getActivityReviews(
            optionCode = selected.optionCode() ?: fallbackProductCode,
            startDate = selected.selectedDate() ?: selected.bookingDate(),
            endDate = null,
            offSet = 0,
            sort = ReviewSort.MostRecent.value,
            page = 0,
            size = passengerLimit,
        ),
    )
} catch (exception: Exception) {
    // Any Exception thrown inside the try, including one from the key getters, becomes an
    // ApiFailure and is not rethrown.
    ApiFailure(error = exception.toApiError())
}
