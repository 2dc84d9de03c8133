package app.booking.activity

import kotlin.jvm.internal.Ref
import search.MapSearchResponse
import se0.e0_2

/**
 * Fetches the first page of Friday-included map activities, reading the page
 * number from [currentPage].
 */
suspend fun BookingActivitiesRepositoryImpl.fridayIncludedMapFirstResult(currentPage: Ref.IntRef, date: String, countryId: Int): e0_2<MapSearchResponse> = fridayApi.fetchFridayActivities(
    date = date,
    countryId = countryId,
    page = currentPage.element,
    market = marketCode,
    language = languageCode,
    correlationId = correlationId,
    sortOption = sortOptionParam
)
