package app.booking.activity

import activity.ActivityListing.SelectedActivity
import com.norvino.beneficiary.api.model.ActivityDetailsWithBedbankInfo
import pe0.e_2
import result.ApiResult
import result.ApiResult.ApiFailure
import result.ApiResult.ApiSuccess
import result.toApiError

/**
 * Fetches the details of the selected activity.
 *
 * The product code falls back to [fallbackProductCode] and the second key to
 * the activity's booking date when the selected activity lacks them.
 */
suspend fun BookingActivitiesRepositoryImpl.selectedActivityDetails(selected: SelectedActivity, fallbackProductCode: String, fallbackStartDate: String?, fallbackEndDate: String?, fallbackCheckin: String?, fallbackCheckout: String?, bookingDate: e_2): ApiResult<ActivityDetailsWithBedbankInfo> = try {
    // Pickup is never requested and no property tours id is sent; the fallback dates pass through
    // unchanged, even when null.
    ApiSuccess(
        productApi.getActivityDetails(
            productCode = selected.optionCode() ?: fallbackProductCode,
            optionCode = selected.selectedDate() ?: selected.bookingDate(),
            startDate = fallbackStartDate,
            endDate = fallbackEndDate,
            checkin = fallbackCheckin,
            checkOut = fallbackCheckout,
            bookingDate = bookingDate,
            needPickUp = false,
            propertyToursId = null,
        ),
    )
} catch (exception: Exception) {
    // Failures are returned as ApiFailure instead of thrown, so callers must check the result
    // type.
    ApiFailure(error = exception.toApiError())
}
