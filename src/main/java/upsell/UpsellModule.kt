/*
 * Koin module that registers each upsell dependency with single, so the container builds one
 * instance on first request and hands that same instance to every later request. Each get()
 * resolves a constructor argument from the container, so every type it asks for must be registered
 * in some loaded module.
 */
package upsell

import analytics.AnalyticsTracker
import app.navigation.UpsellWebViewAction
import app.strings.RemoteConfigSource
import booking.checkout.BookingCheckoutRepositoryImpl
import booking.BookingService
import checkout.CheckoutRepository
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.system.LanguageManager
import interactor.BookingInteractor
import navigation.AccountDeletionService
import ok.PaymentOptions
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import price.CheckoutPrice
import promo.PromoCode
import repository.BookingCheckoutRepository
import service.SessionStore
import session.SessionRepository
import usecase.ProductNavigator
import vouchers.GetSelectedVoucherUseCase

/**
 * The upsell (Plus) booking: its calls to the newer voucher API, the checkout between its screens,
 * and what those screens and their view models ask for.
 */
val upsellModule = module {
    // The endpoint is read from the app context once, when the SessionStore is first built;
    // UpsellRepository reaches the backend through that store.
    single { SessionStore(EndpointProvider.getEndpoint(androidContext())) }
    single { UpsellRepository(get()) }
    // Bound to the interface, so by inject() in ProductNavigator and in the review view model both
    // resolve to this one instance; the third argument is looked up as AnalyticsTracker.
    single<BookingCheckoutRepository> { BookingCheckoutRepositoryImpl(get(), get(), get<AnalyticsTracker>(), get()) }
    single { AccountDeletionService(get()) }
    single { RemoteConfigSource() }
    single { CheckoutRepository() }
    // LanguageManager is an object, so this registers that existing singleton rather than creating
    // a new instance.
    single { LanguageManager }
    single { SessionRepository() }
    single { GetSelectedVoucherUseCase(get()) }
    single { BookingInteractor(get()) }
    single { PaymentOptions(get()) }
    single { PromoCode(get()) }
    single { CheckoutPrice(get()) }
    single { BookingService(get()) }
    single { ProductNavigator(get()) }
    single { UpsellWebViewAction(get()) }
}
