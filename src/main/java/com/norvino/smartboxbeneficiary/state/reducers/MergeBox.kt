/*
 * Merges one incoming box into the stored box with the same id and returns a fresh sorted copy of
 * all boxes, optionally persisting the result; an id not already in state.boxes is not added.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.updateUserBoxesOnStorage
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.SortedMap

internal class MergeBox constructor(
    private val state: BoxesState
) {
    operator fun invoke(
        updatedBox: Box,
        saveToStorage: Boolean = false,
        mergeDepth: Int = 0
    ): SortedMap<String, Box> {
        // Holds at most one entry, the stored box for updatedBox.id, so the loop below merges only
        // that key.
        var updatedBoxes = state.boxes
            .filterKeys { it == updatedBox.id }
            .toSortedMap()
        for ((key, value) in state.boxes) {
            // Every other key keeps its stored box unchanged.
            val tempBox = updatedBoxes[key]?.merge(updatedBox, mergeDepth) ?: value
            updatedBoxes = updatedBoxes
                .plus(key to tempBox)
                .toSortedMap()
        }
        // Persistence runs only on request and gets the merged boxes in key order.
        if (saveToStorage) state.updateUserBoxesOnStorage(updatedBoxes.values.toList())
        return updatedBoxes
    }
}
