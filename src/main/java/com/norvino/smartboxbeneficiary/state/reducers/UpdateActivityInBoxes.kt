/*
 * Merges an updated activity into the boxes that hold an activity with the same id, and returns a
 * rebuilt sorted map with every key of state.boxes. When a current box id is set, only that box is
 * considered. When it is unset, every box is searched.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import java.util.SortedMap

internal class UpdateActivityInBoxes constructor(
    private val state: BoxesState
) : (Activity) -> SortedMap<String, Box> {

    override fun invoke(updatedActivity: Activity): SortedMap<String, Box> {
        var updatedBoxes = state.boxes

        // With a current id set, the map shrinks to that box alone, or becomes empty if the id is
        // not stored. A null id leaves the full map.
        updatedBoxes = state.currentBoxId?.let { currentBoxId ->
            var updatedBoxes = updatedBoxes
                .filterKeys { it == state.currentBoxId }
            if (updatedBoxes.isNotEmpty()) {
                updatedBoxes[currentBoxId]?.let { box ->
                    if (box.activities == null) {
                        // A box with no activity list gets a new list holding only
                        // updatedActivity; the loop then finds it at index 0 and merges it with
                        // itself.
                        updatedBoxes = updatedBoxes.plus(
                            currentBoxId to box.copy(activities = updatedActivity.let {
                                mutableListOf<BaseActivity>(
                                    it
                                )
                            })
                        )
                    }
                }
            }
            updatedBoxes.toSortedMap()
        } ?: updatedBoxes

        for ((key, value) in state.boxes) {
            // The merge writes into the existing list, so a box that was not replaced above also
            // changes in place inside state.boxes.
            updatedBoxes[key]?.activities?.let { activityList ->
                val activityIndex = activityList.indexOfFirst {
                    it is Activity && it.id == updatedActivity.id
                }
                if (activityIndex >= 0 && activityIndex < activityList.size) {
                    (updatedBoxes[key]?.activities?.get(activityIndex) as Activity).let {
                        activityList[activityIndex] = it.merge(updatedActivity)
                    }
                } else Log.v("BoxesReducer", "Invalid index for activities")
            }
            // Keys outside the filtered map fall back to their stored box, so no box is dropped
            // from the result.
            val box = updatedBoxes[key] ?: value
            updatedBoxes = updatedBoxes
                .plus(key to box)
                .toSortedMap()
        }
        return updatedBoxes
    }
}
