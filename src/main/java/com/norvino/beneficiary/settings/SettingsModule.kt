/*
 * Koin module for the settings and account-deletion screens. Each view model gets the Application
 * and a new DispatcherProvider. The services are factories, so every injection builds a new
 * instance.
 */
package com.norvino.beneficiary.settings

import accountdeletion.DeleteAccountViewModel
import app.data.AccountDeletionServiceImpl
import com.norvino.beneficiary.settings.configs.ConfigsViewModel
import config.SettingsProvider
import di.DispatcherProvider
import navigation.StateRenderer
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import services.AccountDeletionService

/**
 * The definitions of the settings (configs) and of the account deletion.
 */
val settingsModule = module {
    // Any request for AccountDeletionService gets AccountDeletionServiceImpl, with its argument
    // resolved from the graph.
    factory<AccountDeletionService> { AccountDeletionServiceImpl(get()) }
    factory { SettingsProvider() }
    factory { StateRenderer(get()) }
    viewModel { ConfigsViewModel(androidApplication(), DispatcherProvider()) }
    viewModel { DeleteAccountViewModel(androidApplication(), DispatcherProvider(), get()) }
}
