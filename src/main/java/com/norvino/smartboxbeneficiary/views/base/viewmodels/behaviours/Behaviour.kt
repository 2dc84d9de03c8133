package com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours

import com.norvino.smartboxbeneficiary.state.states.NorvinoState

/**
 * Interface defining the objects that react to state updates.
 */
interface Behaviour{

    /**
     * Handles state update
     * @param oldState [NorvinoState] old state
     * @param newState [NorvinoState] new state
     */
    fun updateState(oldState: NorvinoState?, newState: NorvinoState)

}
