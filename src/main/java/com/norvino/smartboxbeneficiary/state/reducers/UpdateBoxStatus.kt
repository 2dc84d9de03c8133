/*
 * Replaces the status of one box and returns all boxes as a new sorted map; an unknown boxId
 * yields an unchanged copy.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.SortedMap

internal class UpdateBoxStatus constructor(
    private val state: BoxesState
) : (String, Box.Status) -> SortedMap<String, Box> {
    override fun invoke(boxId: String, updatedBoxStatus: Box.Status): SortedMap<String, Box> {
        var updatedBoxes = state.boxes
            .filterKeys { it == boxId }
            .toSortedMap()
        for ((key, value) in state.boxes) {
            // Only the key equal to boxId is present in updatedBoxes, so only that box gets
            // updateBoxStatus.
            val box = updatedBoxes[key]?.updateBoxStatus(updatedBoxStatus) ?: value
            updatedBoxes = updatedBoxes
                .plus(key to box)
                .toSortedMap()
        }
        return updatedBoxes
    }
}
