package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.NorvinoState

import tw.geothings.rekotlin.Action

/**
 * Runs the wrapped action creator only when the device is connected;
 * otherwise yields [BoxesActions.NoNetworkAction].
 */
class NetworkActionCreator<U>(ac: (NorvinoState, U) -> Action?) : (NorvinoState, U) -> Action? {

    val ac: (NorvinoState, U) -> Action? = ac

    /**
     * Connectivity is read from the state given at each call, not at construction. A null from the
     * wrapped creator is returned unchanged.
     */
    override fun invoke(state: NorvinoState, store: U): Action? {
        return if (state.global.isConnected) {
            ac(state, store)
        } else {
            BoxesActions.NoNetworkAction
        }
    }
}
