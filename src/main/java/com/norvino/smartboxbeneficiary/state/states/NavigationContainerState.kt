package com.norvino.smartboxbeneficiary.state.states

import tw.geothings.rekotlin.StateType

/**
 * Contains data passed or received for a navigatable activity
 * @param data data passed to an activity
 */
data class NavigationContainerState (
    var data: Any? = null
): StateType
