/*
 * Combines a list of page requests into one Single that emits every page, in list order, once all
 * requests succeed.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Zips the page requests into a single list of pages
 */
internal object KnownAmountActivitiesZip : Function<
                                  ArrayList<Single<Page<PaginatedActivities>>>,
                                  Single<List<Page<PaginatedActivities>>>> {
  /**
   * An empty list yields an immediate empty list, so Single.zip never receives zero sources. Zip
   * delivers the results as an Array<Any> in source order. The unchecked cast holds because every
   * source emits a Page, and a single failing request fails the whole result.
   */
  @Suppress("UNCHECKED_CAST")
  override fun apply(singles: ArrayList<Single<Page<PaginatedActivities>>>):
                  Single<List<Page<PaginatedActivities>>> =
                  singles.takeIf{ it.isNotEmpty() }?.let{
                    Single.zip(singles, Function<Array<Any>, List<Page<PaginatedActivities>>> { params ->
                      params.toList() as List<Page<PaginatedActivities>>
                    })
                  }
                          ?: Single.just(emptyList<Page<PaginatedActivities>>())
}
