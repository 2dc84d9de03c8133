/*
 * Rebuilds the sorted boxes map so that the box keyed by boxId gets updateRecentSearches called
 * with a new empty ArrayDeque, and every other box is kept as it is. The result is then saved
 * through updateUserBoxesOnStorage and returned.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.updateUserBoxesOnStorage
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.ArrayDeque
import java.util.SortedMap

internal class BoxesReducerReduceLambda9(private val thisRun: BoxesState) : (String) -> SortedMap<String, Box> {
    override fun invoke(boxId: String): SortedMap<String, Box> {
        // On duplicate keys, plus takes the value from its right-hand map. So for an unknown boxId
        // the filtered map is empty, and an unchanged copy is still saved and returned.
        return thisRun.boxes.filter { (key, _) -> key == boxId }.toSortedMap().let {
            it.plus(thisRun.boxes.mapValues { (key, value) ->
                it[key]?.updateRecentSearches(ArrayDeque(5)) ?: value
            }.toSortedMap()).toSortedMap().also { newValue ->
                thisRun.updateUserBoxesOnStorage(newValue.values.toList())
            }
        }

    }

}
