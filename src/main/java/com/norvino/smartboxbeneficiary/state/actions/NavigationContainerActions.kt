/*
 * Declares navigation actions that clear or set untyped, nullable data, or open a titled success
 * screen.
 */
package com.norvino.smartboxbeneficiary.state.actions

import tw.geothings.rekotlin.Action

object NavigationContainerActions {
    object ClearData : Action
    data class SetData(val data: Any?) : Action
    data class GoToSuccessScreen(
            val title: String,
            val message: String
    ) : Action
}
