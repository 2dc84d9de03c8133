/*
 * Records a filter as a recent search for one box, returns every box as a new sorted map, and
 * always writes all boxes to storage.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.updateUserBoxesOnStorage
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.SortedMap

internal class UpdateRecentSearches constructor(
    private val state: BoxesState
) : (String, FilterInformation) -> SortedMap<String, Box> {
    override fun invoke(
        boxId: String,
        updatedFilterInformation: FilterInformation
    ): SortedMap<String, Box> {
        // Holds only the box for boxId, so the updated list computed below is applied to that one
        // box.
        var updatedBoxes = state.boxes
            .filterKeys { it == boxId }
            .toSortedMap()

        // RecentSearchesUpdater is called even when the box or its recentSearches is null, so it
        // must accept a null list.
        val updatedRecentSearches =
            RecentSearchesUpdater(
                updatedBoxes[boxId]?.recentSearches,
                updatedFilterInformation)

        for ((key, value) in state.boxes) {
            // An absent boxId leaves every box as stored, and the list computed above is then
            // unused.
            val updatedBox = updatedBoxes[key]?.updateRecentSearches(updatedRecentSearches) ?: value
            updatedBoxes = updatedBoxes
                .plus(key to updatedBox)
                .toSortedMap()
        }
        // Storage is written on every call, even when no box changed, with the boxes in key order.
        state.updateUserBoxesOnStorage(updatedBoxes.values.toList())
        return updatedBoxes
    }
}
