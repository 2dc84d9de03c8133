/*
 * Koin module for the vouchers home and the register screens. Definitions marked single are shared
 * by every consumer once first built. Factories build a new instance on each injection, mostly
 * from the application context. View models take their other arguments from the graph, and each
 * gets a DispatcherProvider of its own.
 */
package com.norvino.beneficiary.vouchers.home

import com.norvino.beneficiary.booking.register.confirmation.RegisterConfirmationViewModel
import com.norvino.beneficiary.booking.register.manual.ManualRegisterViewModel
import di.DispatcherProvider
import events.ViewLifecycleManager
import navigation.AccountNavigator
import navigation.AddressService
import navigation.HomeNavigator
import navigation.Navigator
import navigation.RegisterService
import navigation.SignupNavigator
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import registration.RegisterAnalytics
import registration.RegisterModeSelector
import registration.RegisterNavigator
import registration.RegisterSession
import repositories.CartRepository
import repositories.ProductRepository
import repositories.VoucherRepository
import com.norvino.beneficiary.core.utils.MathUtils
import voucherlist.VouchersPresenter

/**
 * The vouchers home (the vouchers list and the register tab) and the register screens of the new
 * version.
 */
val vouchersHomeModule = module {
    single { ViewLifecycleManager() }
    // Shared, so every screen that injects it sees the same register session.
    single { RegisterSession(androidContext()) }
    factory { VoucherRepository(androidContext(), get()) }
    // A single instance, so the cart's contents are shared across screens.
    single { CartRepository() }
    factory { ProductRepository(androidContext()) }
    factory { AddressService(androidContext()) }
    factory { SignupNavigator(androidContext()) }
    factory { AccountNavigator(androidContext()) }
    factory { HomeNavigator(androidContext()) }
    factory { RegisterService(androidContext(), get()) }
    // Shared; its argument is resolved once, when it is first built.
    single { Navigator(get()) }
    factory { RegisterNavigator(get()) }
    factory { RegisterModeSelector(get()) }
    factory { RegisterAnalytics() }
    // MathUtils is an object, so this registers that same instance.
    single { MathUtils }
    // Its three arguments are resolved by type from the definitions above or from other modules.
    viewModel { VouchersPresenter(get(), get(), get()) }
    viewModel { ManualRegisterViewModel(androidApplication(), DispatcherProvider(), get()) }
    viewModel { RegisterConfirmationViewModel(androidApplication(), DispatcherProvider()) }
}
