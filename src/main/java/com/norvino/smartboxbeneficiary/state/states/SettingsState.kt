/*
 * Store state holding the chosen locale, which is null by default.
 */
package com.norvino.smartboxbeneficiary.state.states

import java.util.Locale
import tw.geothings.rekotlin.StateType

data class SettingsState (
    var location: Locale? = null
): StateType
