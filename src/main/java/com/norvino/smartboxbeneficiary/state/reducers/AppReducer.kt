package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import tw.geothings.rekotlin.Action

object AppReducer {

    /**
     * Each action is passed to every slice reducer, so one dispatch can update several slices. A
     * null oldState (the first dispatch) starts from a default NorvinoState.
     */
    fun reduce(action: Action, oldState: NorvinoState?): NorvinoState {
        val state = oldState ?: NorvinoState()
        return state.copy(
                navigation = NorvinoNavigationReducer.reduce(action, state.navigation),
                navigationContainer = NavigationContainerReducer.reduce(action, state.navigationContainer),
                settings = SettingsReducer.reduce(action, state.settings),
                authentication = AuthenticationReducer.reduce(action, state.authentication),
                boxes = BoxesReducer.reduce(action, state.boxes),
                global = GlobalReducer.reduce(action, state.global),
                content = ContentReducer.reduce(action, state.content)
        )
    }
}
