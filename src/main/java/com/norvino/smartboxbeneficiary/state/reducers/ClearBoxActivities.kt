package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import java.util.SortedMap
import java.util.TreeMap

internal class ClearBoxActivities constructor(
    private val state: BoxesState
) : (Box?) -> SortedMap<String, Box> {

    /**
     * With a null box nothing changes and state.boxes is returned. Otherwise the given box is
     * stored under its id with filters reset and its activities and count cleared. The
     * entry is written even if that id had no box before.
     */
    override fun invoke(updatedBox: Box?): SortedMap<String, Box> {
        var updatedBoxes = state.boxes
        Log.v("BoxesReducer", "clearBoxActivities($updatedBox)")
        // Clear if any box was given in parameter
        updatedBox?.let {
            updatedBoxes = TreeMap(updatedBoxes)
            updatedBoxes[it.id] = it.copy(
                filter = FilterInformation(),
                totalExperienceCount = null,
                activities = null
            )
        }
        return updatedBoxes
    }
}
