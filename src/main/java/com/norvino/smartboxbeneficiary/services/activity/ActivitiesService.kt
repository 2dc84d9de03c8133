/*
 * Declares asynchronous lookups of a box's activity and its reviews; each returns an RxJava Single
 * that emits one result or an error.
 */
package com.norvino.smartboxbeneficiary.services.activity

import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import io.reactivex.Single

interface ActivitiesService {

    /**
     * Takes the whole Box, while the review calls take only its id; omitted arguments request
     * COMPLETE status without forcing an update.
     */
    fun retrieveActivity(
        box: Box,
        activityId: String,
        targetStatus: Activity.Status = Activity.Status.COMPLETE,
        forceUpdate: Boolean = false
    ): Single<Activity>

    fun retrieveMostRecentReviews(
        boxId: String,
        activityId: String,
        pageSize: Int = 0,
        minRating: Int = 0
    ): Single<ActivityReviewsInformation>

    fun retrieveReviews(
        boxId: String,
        activityId: String,
        offset: Int = 0,
        pageSize: Int = 0,
        minRating: Int = 0,
        sortType: ReviewSortType? = null
    ): Single<ActivityReviewsInformation>

}
