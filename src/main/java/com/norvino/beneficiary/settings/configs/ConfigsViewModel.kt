package com.norvino.beneficiary.settings.configs

import android.app.Application
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationSettingsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenWelcomeCommand
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import di.DispatcherProvider
import viewmodel.BaseViewModel

/**
 * The settings' options: those of the account while one is logged in, else the choice of country
 * and language where the app offers more than one.
 */
class ConfigsViewModel(
    application: Application,
    dispatcherProvider: DispatcherProvider
) : BaseViewModel<ConfigsState>(application, dispatcherProvider) {

    /**
     * The settings are switched off by the same remote toggle as the program's settings entry.
     */
    fun load() {
        updateState(
            mutableState,
            if (!FirebaseRemoteConfiguration.isSideNavigationSettingsFeatureToggleEnabled) ConfigsState.Hidden
            else ConfigsState.Content(
                isAccountManaged = mainStore.state.isLoggedIn,
                areLanguagesAvailable = LanguageManager.languagesLocales.size > 1
            )
        )
    }

    /**
     * Opens the app's own choice of country and language, which stores and applies the one picked.
     */
    fun changeLanguage() {
        OpenWelcomeCommand(getApplication<Application>()).navigate()
    }
}
