/*
 * Runs the pending page requests held in the pair's second element together via zip. It returns
 * the already loaded pages from the first element followed by the fetched pages in request order.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities

import io.reactivex.Single
import io.reactivex.functions.Function

internal object UnknownActivitiesZipMapper : Function<Pair<List<Page<PaginatedActivities>>,
        ArrayList<Single<Page<PaginatedActivities>>>>,  //receiving this pair
        Single<List<Page<PaginatedActivities>>>> {  //want to get this
  @Suppress("UNCHECKED_CAST")
  override fun apply(pair: Pair<List<Page<PaginatedActivities>>, ArrayList<Single<Page<PaginatedActivities>>>>):
                  Single<List<Page<PaginatedActivities>>> = (pair.second.takeIf{ it.isNotEmpty() }?.let{
          Single.zip(pair.second, Function<Array<Any>, List<Page<PaginatedActivities>>> { params ->
            params.toList() as List<Page<PaginatedActivities>>
          })
  } ?: Single.just(emptyList<Page<PaginatedActivities>>()))
          .map<List<Page<PaginatedActivities>>> { resultingActivitiesList -> ArrayList<Page<PaginatedActivities>>().also {
            it.addAll(pair.first)   //Put the initial activities pages
            it.addAll(resultingActivitiesList)  //Put the new Activities
          } }
}
