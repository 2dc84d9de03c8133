package com.norvino.beneficiary.settings.configs

/**
 * What the settings show: nothing while they are switched off, else the options that fit the
 * session (account options once logged in, the choice of country and language before).
 */
sealed class ConfigsState {
    object Hidden : ConfigsState()

    data class Content(val isAccountManaged: Boolean, val areLanguagesAvailable: Boolean) : ConfigsState()
}
