package app.booking.activity

import search.MapSearchResponse
import se0.e0_2

/**
 * Fetches the given page of Friday+ map activities.
 */
suspend fun BookingActivitiesRepositoryImpl.fridayPlusMapNestedResult(date: String, page: Int, countryId: Int): e0_2<MapSearchResponse> = fridayApi.fetchFridayPlusActivities(
    date = date,
    countryId = countryId,
    page = page,
    market = marketCode,
    language = languageCode,
    correlationId = correlationId,
    sortOption = sortOptionParam
)
