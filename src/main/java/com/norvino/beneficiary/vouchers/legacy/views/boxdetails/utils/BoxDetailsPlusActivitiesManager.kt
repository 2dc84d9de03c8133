/*
 * Declares the operations for loading a box's activities, split into normal and plus lists. The
 * two fetches return click observables of activity events. A loading flag is exposed as LiveData,
 * next to tab selection, a plus count, a nullable activity state, refresh and clear.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.utils

import androidx.lifecycle.LiveData
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import activitymodels.Activity
import observables.ClickObservable
import activityflow.ActivityEvent
import activityflow.ActivityRequest
import activityflow.ActivityState

interface BoxDetailsPlusActivitiesManager {
    val loading: LiveData<Boolean>

    fun fetchActivities(ids: List<String>): List<Activity>

    fun selectTab(position: Int)

    fun fetchAllActivities(activityRequest: ActivityRequest, box: Box): ClickObservable<ActivityEvent>

    fun getActivityState(): ActivityState?

    fun fetchPlusActivities(activityRequest: ActivityRequest, plusActivityCount: Int, box: Box): ClickObservable<ActivityEvent>

    fun refresh()

    fun clear()

    fun setPlusCount(count: Int)

    /**
     * Failures are wrapped in one subclass per fetch kind, and each keeps the original throwable
     * as its cause. A sealed hierarchy lets callers tell with an exhaustive when which fetch
     * failed.
     */
    sealed class ErrorTypes(message: String, cause: Throwable?) : Exception(message, cause) {

        class FetchAllError(throwable: Throwable): ErrorTypes("Error fetching normal activities.", throwable)
        class FetchPlusError(throwable: Throwable): ErrorTypes("Error fetching plus activities.", throwable)
        class FetchBothError(throwable: Throwable): ErrorTypes("Error fetching both activities.", throwable)
    }
}
