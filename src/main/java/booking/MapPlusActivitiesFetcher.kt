/*
 * Fetches plus activities for the map only when two feature flags are on and the voucher and
 * location qualify; otherwise it returns a failure without calling the use case. When allowed, it
 * goes through FetchMapActivitiesUseCase with fetchActivitiesFirstPage as the callback, so setup
 * and retry match the other map fetcher.
 */
package booking

import kx.ActivityPage
import activity.ActivityListing
import errors.ApiError
import result.ApiResult
import vouchermodel.ActivityLocation
import uv.MapActivityParams
import featuretoggle.AuthRepository as FeatureToggleUseCase
import featuretoggle.FeatureFlag
import wv.ActivitySearchCriteria

class MapPlusActivitiesFetcher(
    private val fetchMapActivitiesUseCase: FetchMapActivitiesUseCase,
    private val bookingRepository: BookingRepository,
    private val featureToggleUseCase: FeatureToggleUseCase
) {
    private suspend fun fetchFromFriday(
        searchId: String
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        bookingRepository.fetchActivitiesFirstPage(searchId)

    private fun isMapPlusEnabled() = featureToggleUseCase.isEnabled(FeatureFlag.MAP_PLUS_ACTIVITIES)
    private fun isPlusFeatureEnabled() = featureToggleUseCase.isEnabled(FeatureFlag.NORVINO_PLUS_FEATURE)

    suspend fun fetchMapPlusActivities(
        voucherId: String,
        productId: String,
        personCount: String?,
        voucherType: ActivityLocation.LocationType,
        searchCriteria: ActivitySearchCriteria
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> {
        // Needs a voucher type other than NON_STAY and a location that is present but not the
        // current one. A null location makes let yield null, and null == true is false.
        val shouldFetchMapPlusActivities =
            (voucherType != ActivityLocation.LocationType.NON_STAY &&
            searchCriteria.location?.let { !it.isCurrentLocation } == true)
        // Both flags are read on every call, so a toggle change takes effect on the next call.
        return if (isPlusFeatureEnabled() && isMapPlusEnabled() && shouldFetchMapPlusActivities) {
            fetchMapActivitiesUseCase.invoke(
                params = MapActivityParams(
                    voucherId = voucherId,
                    productId = productId,
                    personCount = personCount,
                    searchCriteria = searchCriteria,
                    searchId = searchCriteria.searchId
                ),
                fridayApiCall = ::fetchFromFriday
            )
        } else {
            ApiResult.ApiFailure(
                error = ApiError(
                    "No conditions are met to get acme plus on map"
                )
            )
        }
    }
}
