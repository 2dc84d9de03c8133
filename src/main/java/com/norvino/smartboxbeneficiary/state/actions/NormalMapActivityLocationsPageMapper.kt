/*
 * Wraps one ProductApi locations response in a single-item Page that records the request offset
 * and the server's total count, capped by activitiesCountCap.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.functions.Function

/**
 * Maps Activity response to Page
 *
 */
internal class NormalMapActivityLocationsPageMapper(
    private val offset: Int
) : Function<PaginatedActivities, BoxesActions.Page<PaginatedActivities>> {

    override fun apply(activities: PaginatedActivities): BoxesActions.Page<PaginatedActivities> {
        val totalCount = activities.paging.totalCount
        return BoxesActions.Page(
            total = BoxesActions.applyActivitiesCountCap(totalCount),
            offset = offset,
            data = arrayListOf(activities)
        )
    }
}
