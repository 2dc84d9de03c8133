/*
 * Merges the update into the activity with activityId in the current box only, then rebuilds the
 * full sorted map so that every other box is returned as stored.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.SortedMap

internal class UpdateActivityInCurrentBox constructor(
    private val state: BoxesState
) : (String, Activity) -> SortedMap<String, Box> {
    override fun invoke(activityId: String, updatedActivity: Activity): SortedMap<String, Box> {
        // Is empty when currentBoxId is null or not stored, and nothing is then updated.
        var updatedBoxes = state.boxes
            .filterKeys { it == state.currentBoxId }
            .toSortedMap()
        for ((key, value) in state.boxes) {
            var updatedBox = updatedBoxes[key]
            updatedBox?.activities?.let {
                // Matches on id alone; the element found is then cast to Activity to merge.
                val activityIndex = it.indexOfFirst { it.id == activityId }
                if (activityIndex >= 0) {
                    updatedBoxes[key]?.activities?.set(
                        activityIndex,
                        (it[activityIndex] as Activity).merge(updatedActivity)
                    )
                }
            }
            // After the in-place write this is the same current box; for other keys it is their
            // stored value.
            updatedBox = updatedBoxes[key] ?: value
            updatedBoxes = updatedBoxes
                .plus(key to updatedBox)
                .toSortedMap()
        }
        return updatedBoxes
    }
}
