package app.booking.activity

import activity.ActivityListing.SelectedActivity
import com.norvino.beneficiary.api.model.ActivityDetailsWithBedbankInfo
import com.norvino.beneficiary.api.model.BookingAvailability
import com.norvino.beneficiary.api.model.ExperienceRedeem
import pe0.e_2
import result.ApiResult
import result.ApiResult.ApiFailure
import result.ApiResult.ApiSuccess
import result.toApiError

/**
 * Fetches availability for the selected activity over the coming year.
 *
 * In retail mode, or when the activity is not reservable, a placeholder
 * availability without periods is returned instead.
 */
suspend fun BookingActivitiesRepositoryImpl.selectedActivityAvailability(
    details: ActivityDetailsWithBedbankInfo,
    selected: SelectedActivity,
    fallbackProductCode: String
): ApiResult<BookingAvailability> = try {
    // Retail mode is checked first, so it overrides reservability and makes no network call.
    val availability = if (retailModeRepository.isRetailMode()) {
        BookingAvailability(ExperienceRedeem("retailModeAvailability"), emptyList(), false, 0)
    } else {
        if (details.isReservable) {
            productApi.getAvailability(
                productCode = selected.optionCode() ?: fallbackProductCode,
                optionCode = selected.startDate(),
                startDate = e_2.q0(),
                endDate = e_2.q0().C0(1L),
            )
        } else {
            // Same shape as the retail placeholder; only the ExperienceRedeem string differs.
            BookingAvailability(ExperienceRedeem("nonStayAvailability"), emptyList(), false, 0)
        }
    }
    ApiSuccess(availability)
} catch (exception: Exception) {
    // Any Exception, including one from the retail check, becomes ApiFailure instead of
    // propagating.
    ApiFailure(error = exception.toApiError())
}
