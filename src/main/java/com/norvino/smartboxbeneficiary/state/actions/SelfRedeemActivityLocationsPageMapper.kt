/*
 * Wraps one detailed locations response in a single-item Page holding the request offset and the
 * server's total count, capped by detailedLocationsCountCap; this is the same shape
 * NormalMapActivityLocationsPageMapper builds.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.functions.Function

/**
 * Maps Activity response to Page
 *
 */
internal class SelfRedeemActivityLocationsPageMapper(
    private val offset: Int
) : Function<PaginatedActivities, BoxesActions.Page<PaginatedActivities>> {

    override fun apply(activities: PaginatedActivities): BoxesActions.Page<PaginatedActivities> {
        val totalCount = activities.paging.totalCount

        return BoxesActions.Page(
            total = BoxesActions.applyActivitiesLocationsCountCap(totalCount),
            offset = offset,
            data = arrayListOf(activities)
        )
    }
}
