package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState

/**
 * Clears the selected activity. Given a state without a selected activity nothing is dispatched,
 * so a store subscriber can call this from its update without starting a loop.
 */
fun clearCurrentActivity(state: NorvinoState? = null) {
    if (state == null || state.boxes.hasCurrentActivity()) {
        mainStore.dispatch(BoxesActions.ClearCurrentActivity)
    }
}

/**
 * Drops the current box's search and its loaded activities.
 */
fun clearCurrentSearchAndActivities() {
    mainStore.dispatch(BoxesActions.ClearCurrentSearchAndActivities)
}
