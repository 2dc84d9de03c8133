/*
 * Merges a temporary box with another box and stores the result, keyed by its id, in a new sorted
 * copy of the state's boxes.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState

import java.util.SortedMap

internal class MergeTemporaryBox(
    private val state: BoxesState
) : Function2<Box, Box, SortedMap<String, Box>> {
    override operator fun invoke(temporaryBox: Box, otherBoxes: Box): SortedMap<String, Box> {

        val boxes = state.boxes
        val boxToAdd = temporaryBox.merge(otherBoxes)

        // Any entry with the same id is replaced, and state.boxes itself is untouched.
        return (boxes + (boxToAdd.id to boxToAdd)).toSortedMap()
    }
}
