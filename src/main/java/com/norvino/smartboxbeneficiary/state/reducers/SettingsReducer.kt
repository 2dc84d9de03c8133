/*
 * Reduces settings actions into SettingsState, and only SetLocale changes anything, by replacing
 * location with the action's locale. A null incoming state starts from SettingsState defaults, and
 * entry and exit are logged at verbose level.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.actions.SettingsActions
import com.norvino.smartboxbeneficiary.state.states.SettingsState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import tw.geothings.rekotlin.Action

object SettingsReducer {

    const val TAG = "SettingsReducer"

    fun reduce(action: Action, s: SettingsState?): SettingsState {
        Log.v(TAG, "Received ACTION(${action::class.java.simpleName})")
        var state = s ?: SettingsState()
        when (action) {
            is SettingsActions.SetLocale -> {
                // The value is read before the copy so the debug log can show the previous locale
                // beside the new one.
                val currentLocale = state.location.toString()
                Log.d(TAG, "currentLocale($currentLocale) newLocale(${action.locale})")
                state = state.copy(location = action.locale)
            }
        }
        Log.v(TAG, "Finished ACTION(${action::class.java.simpleName})")
        return state
    }

}
