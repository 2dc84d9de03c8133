/*
 * Given the first page of an activity search, keeps that page and builds the requests for the
 * remaining pages through BoxesActions.requestNormalMapActivityLocations. Every request reuses the
 * same filters: product, search text, date, sort, brand, country, coordinates and radius. Its
 * output pair has the shape that UnknownActivitiesZipMapper consumes.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities

import io.reactivex.Single
import io.reactivex.functions.Function
import org.threeten.bp.LocalDate

internal class UnknownActivitiesPageMapper(
        private val pageSize: Int,
        private val productId: String,
        private val searchText: String,
        private val date: LocalDate?,
        private val listSort: String?,
        private val brand: String,
        private val country: String,
        private val coordinates: String?,
        private val radius: String?,
        private val pageRequest: (Int, Int, String, String, LocalDate?, String?, String, String, String?, String?) -> Single<Page<PaginatedActivities>>
) : Function<Page<PaginatedActivities>,  //input
        Pair<List<Page<PaginatedActivities>>, ArrayList<Single<Page<PaginatedActivities>>>>> {
  override fun apply(t: Page<PaginatedActivities>): Pair<List<Page<PaginatedActivities>>,
                                                  ArrayList<Single<Page<PaginatedActivities>>>> = Pair(listOf(t),
          ArrayList<Single<Page<PaginatedActivities>>>().also {
            // Requests begin one page after the first page. For example, offset 0 with pageSize 20
            // starts at 20, and the first page's total is the count limit. A missing offset counts
            // as 0, and a missing total is passed as a limit of 0.
            it.addAll(BoxesActions.requestNormalMapActivityLocations(
                    startOffset = (t.offset ?: 0) + pageSize,
                    pageSize = pageSize,
                    countLimit = t.total ?: 0,
                    productId = productId,
                    searchText = searchText,
                    date = date,
                    sortId = listSort,
                    country = country,
                    brand = brand,
                    coordinates = coordinates,
                    radius = radius,
                    function = pageRequest
            ))
          })
}
