/*
 * Converts a lighter activities response into PaginatedActivities whose entries are only preloaded
 * stubs holding an id and coordinates. Paging is copied unchanged. Entries with no nested activity
 * are dropped, so the data array can be shorter than the response list.
 */
package com.norvino.smartboxbeneficiary.state.transformers

import com.norvino.smartboxbeneficiary.api.model.ProductActivitiesLocation
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Coordinates
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Reactive transformer to transform into PaginatedActivities from a ProductActivitiesLocation call
 */
class ProductActivitiesLocationToPaginatedActivitiesTransformer : SingleTransformer<ProductActivitiesLocation, PaginatedActivities> {
    /**
     * For example, three entries where the second has a null activity give an array of two
     * BaseActivity objects in their original order. Each has status PRELOADED and coordinates
     * taken from its partner's latitude and longitude.
     */
    override fun apply(upstream: Single<ProductActivitiesLocation>): SingleSource<PaginatedActivities> =
            upstream
                    .flatMap { activitiesLocation ->
                        Single.just(PaginatedActivities(paging = activitiesLocation.paging,
                                data = activitiesLocation.data.map { activity ->
                                    activity.activity?.let { activity ->
                                        BaseActivity(
                                                id = activity.id,
                                                status = Activity.Status.PRELOADED,
                                                coordinates = Coordinates(
                                                        latitude = activity.partner.latitude,
                                                        longitude = activity.partner.longitude
                                                )
                                        )
                                    }
                                }.filterNotNull().toTypedArray()))
                    }
}
