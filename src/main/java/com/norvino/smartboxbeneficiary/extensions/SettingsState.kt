/*
 * Gets the current language from the settings location, or falls back to the stored "language"
 * preference, whose default is the device locale's string form.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.state.states.SettingsState
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import java.util.Locale

fun SettingsState.getCurrentLanguage(): String? {
    return this.location?.language
        ?: NorvinoPreferenceManager.getDefaultSharedPreferences().getString(
            "language", "${Locale.getDefault()}"
        )
}
