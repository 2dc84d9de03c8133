/*
 * Keeps local override states for a fixed list of feature-toggle keys in shared preferences. Each
 * state is stored under "DEBUG_" followed by the key name. setKey writes a value only when both
 * the key and the state come from the known lists, and getState falls back to DEFAULT when nothing
 * has been saved. A separate boolean master switch is stored by enableDebugToggles and read by
 * areDebugTogglesEnabled.
 */
package com.norvino.smartboxbeneficiary.devtools

import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager

object FirebaseDebugConfiguration {

    /**
     * Read once when the object is initialised, so NorvinoPreferenceManager must be ready before
     * first access.
     */
    private val sharedPreferences = NorvinoPreferenceManager.getDefaultSharedPreferences()
    private const val DEBUG_ENABLE_TOGGLES = "DEBUG_ENABLE_TOGGLES"
    private const val DEFAULT = "DEFAULT"

    const val ENABLED = "ENABLED"
    const val DISABLED = "DISABLED"
    
    private val states = listOf(ENABLED, DISABLED, DEFAULT)

    fun getStates() = states

    private val keys = listOf(
            "moreOptionsFeatureToggle", 
            "moreOptionsRenewFeatureToggle",
            "moreOptionsFavouritesFeatureToggle", 
            "moreOptionsFindExperiencesFeatureToggle", 
            "moreOptionsExchangeFeatureToggle", 
            "moreOptionsViewPassFeatureToggle",
            "boxMapFeatureToggle", 
            "nativeBookingToggle", 
            "selfRedeemToggle",
            "sideNavigationSettingsToggle",
            "sideNavigationBuyBoxToggle",
            "sideNavigationHelpToggle",
            "homeBuyBoxBannerToggle",
            "pushNotificationsToggle",
            "retailAssistantToggle",
            "illustratedLoadingIndicatorMessageToggle",
            "predictiveSearchToggle",
            "deeplinkToggle",
            )

    fun getKeys() = keys

    private fun getDebugKey(key: String): String {
        // For example, "deeplinkToggle" is stored as "DEBUG_deeplinkToggle".
        return  "DEBUG_" + key
    }

    fun setKey(key: String, state: String) {
        // Unknown keys or states are silently ignored, so this method stores only listed values.
        if (keys.contains(key) && states.contains(state)) {
            val editor = sharedPreferences.edit()
            editor.putString(getDebugKey(key), state)
            editor.commit()
        }
    }

    fun getState(key: String) : String {
        // The key is not checked against the list here, so an unlisted key also reads as DEFAULT.
        return sharedPreferences.getString(getDebugKey(key), DEFAULT) ?: DEFAULT
    }

    fun enableDebugToggles(enabled: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(DEBUG_ENABLE_TOGGLES, enabled)
        editor.commit()
    }

    fun areDebugTogglesEnabled(): Boolean {
        // This returns true until enableDebugToggles has stored a value.
        return sharedPreferences.getBoolean(DEBUG_ENABLE_TOGGLES, true)
    }
}
