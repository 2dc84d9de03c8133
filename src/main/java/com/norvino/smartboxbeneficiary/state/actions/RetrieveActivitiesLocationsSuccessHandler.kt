/*
 * Turns a merged page of activities into a Box and ends the locations retrieval in the store. The
 * handler captures the request's state, box type, sort, filter and date. For each page it
 * receives, it builds the Box, picks a current activity id, and then dispatches
 * RetrieveActivitiesLocationsEnd followed by GlobalActions.LoadingEnd.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.RetrieveActivitiesLocationsEnd
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import org.threeten.bp.LocalDate
import tw.geothings.rekotlin.StoreType

internal class RetrieveActivitiesLocationsSuccessHandler(
    private val state: NorvinoState,
    private val boxType: Box.Type,
    private val listSort: String?,
    private val filter: FilterInformation,
    private val date: LocalDate?,
    private val store: StoreType<NorvinoState>
) : (Page<BaseActivity>) -> Unit {
    override fun invoke(page: Page<BaseActivity>) {
        val box = Box(
            id = "${state.boxes.currentBoxId}",
            type = boxType,
            sort = listSort ?: "selection",
            filter = filter,
            date = date,
            totalExperienceCount = page.total,
            activities = page.data.mapIndexed { index, baseActivity ->
                if (baseActivity is Activity) {
                    baseActivity.copy(index = index)
                } else {
                    BaseActivity(
                        id = baseActivity.id,
                        index = index,
                        coordinates = baseActivity.coordinates,
                        status = baseActivity.status
                    )
                }
            }.toMutableList()
        )

        val activities = box.activities
        // A current activity id is set only when there is exactly one activity; zero or several
        // give null.
        val activityId: String? = if (activities != null && activities.size == 1) {
            activities[0].id
        } else null

        Log.i("BoxesActions", "Activities location retrieval successfully completed.")
        store.dispatch(
            RetrieveActivitiesLocationsEnd(
                box = box,
                currentActivityId = activityId
            )
        )
        // LoadingEnd is dispatched after the retrieval end.
        store.dispatch(GlobalActions.LoadingEnd)
    }
}
