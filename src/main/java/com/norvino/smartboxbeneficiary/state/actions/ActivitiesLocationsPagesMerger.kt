/*
 * Implements an RxJava Function that merges several fetched location pages into a single page that
 * always starts at offset 0.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.functions.Function

internal object ActivitiesLocationsPagesMerger :
    Function<List<Page<PaginatedActivities>>, Page<BaseActivity>> {
    override fun apply(listOfPaginatedActivities: List<Page<PaginatedActivities>>): Page<BaseActivity> =
        (listOfPaginatedActivities.firstOrNull()?.total ?: 0).run {
            Page(
                total = this,
                offset = 0,
                data = listOfPaginatedActivities
                    .sortedBy { it.offset }
                    .flatMap { page ->
                        page.data.firstOrNull()?.data?.toList() ?: listOf<BaseActivity>()
                    }
            )
        }
}
