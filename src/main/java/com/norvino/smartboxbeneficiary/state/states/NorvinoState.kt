package com.norvino.smartboxbeneficiary.state.states

import org.rekotlinrouter.NavigationState
import tw.geothings.rekotlin.StateType

/**
 * Norvino state for the application.
 *
 * @property navigation State to hold navigation data
 * @property navigationContainer state to hold current navigationContainer
 * @property settings state to hold norvino settings for the application
 * @property authentication state to hold authentication informations
 * @property boxes state for beneficiary boxes
 * @property global state for the application
 * @property content state for the application content
 */
data class NorvinoState(
        var navigation: NavigationState = NavigationState(),
        var navigationContainer: NavigationContainerState = NavigationContainerState(),
        var settings: SettingsState = SettingsState(),
        var authentication: AuthenticationState = AuthenticationState(),
        var boxes: BoxesState = BoxesState(),
        var global: GlobalState = GlobalState(),
        var content: ContentState = ContentState()
) : StateType
