/*
 * Declares the Koin definitions that build the shop's catalogue, home page and checkout objects,
 * and each resolves its constructor arguments by type through get(). A single definition holds one
 * instance for the container's life, a factory builds a new one at every lookup, and a viewModel
 * definition is tied to the lifecycle of the screen that asks for it. The backend client and the
 * locale provider are each one instance reached through several types, so every consumer of those
 * types shares the same object.
 */
package shop

import address.AddressService
import aj.ViewLifecycleManager
import app.checkout.AppLocaleProvider
import app.checkout.CheckoutApi
import app.checkout.LocaleProvider
import app.checkout.LocaleRepository
import al.OrderSuccessPresenter
import checkoutmodel.CheckOutViewModel
import com.norvino.beneficiary.domain.payment.PaymentServices
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsViewModel
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import fj.ModeChecker
import fj.ModeConfirmer
import fj.ModeHandler
import fj.ModeResolver
import fj.StateStore
import hk.SessionTracker
import navigation.PromoCodeViewModel
import navigation.ShippingViewModel
import of.FlagProvider
import of.FlagStore
import orderplacement.OrderPlacer
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.binds
import org.koin.dsl.module
import payment.UnpaidPaymentServices
import presentation.OrderSummaryPresenter
import shippingdata.ShippingActions
import shippingmethods.ShippingStore
import util.AppConfig
import di.DispatcherProvider
import usecase.GetRibbonBannerUseCase
import com.norvino.beneficiary.features.buyer.banners.RibbonBannerViewModel
import campaign.CampaignActivityStarter
import catalog.CatalogRouter
import com.norvino.beneficiary.features.buyer.product.details.ProductDetailsViewModel
import com.norvino.beneficiary.features.buyer.product.details.experiences.IncludedExperiencesViewModel
import filterspresentation.FiltersPresenter
import productactions.CartStore
import productactions.ExperiencesNavigator
import tracking.ProductTracker
import usecase.LoadShopUseCase
import app.dialog.AlertDialogFactory
import app.dialog.DialogFactory
import cms.CmsService
import com.norvino.beneficiary.core.utils.ThumborImageUrlBuilder
import com.norvino.beneficiary.features.buyer.shop.ShopViewModel
import com.norvino.smartboxbeneficiary.system.LanguageManager
import common.ImageUrlProvider
import navigation.ProductNavigator
import navigation.ShopNavigator
import nonfatal.LogNonFatalUseCase
import products.ProductRepository
import sx.SetProductFiltersInitialConfigUseCase
import ty.AddWishListProductUseCase
import ty.GetWishListFlowUseCase
import ty.HasWishListProductsUseCase
import ty.RemoveWishListProductUseCase
import wishlist.WishListRepository

/**
 * The buyer shop's and checkout's definitions: the backend client, the user's locale, the
 * payment service (the unpaid stand-in) and the screens' presenters and navigators.
 */
val shopModule = module {
    // One ShopApi answers lookups of ShopApi, CheckoutApi and CmsService. It points at the
    // endpoint that EndpointProvider picks for the app context.
    single { ShopApi(EndpointProvider.getEndpoint(androidContext())) } binds arrayOf(CheckoutApi::class, CmsService::class)
    // One AppLocaleProvider likewise answers both LocaleProvider and LocaleRepository, so both
    // types reach the same instance.
    single { AppLocaleProvider(androidContext()) } binds arrayOf(LocaleProvider::class, LocaleRepository::class)
    single { AppConfig(get()) }
    // This is registered under the PaymentServices type, so consumers asking for that interface
    // get UnpaidPaymentServices. A lookup by the concrete class would not match this definition.
    single<PaymentServices> { UnpaidPaymentServices() }

    // The screens' base: analytics of the screen in front, sessions, the app's mode, flags
    single { ViewLifecycleManager(get()) }
    single { SessionTracker(get()) }
    single { StateStore() }
    // ModeResolver and the three mode definitions after it are factories, so each consumer gets
    // its own instance, while StateStore above is one shared instance.
    factory { ModeResolver(get()) }
    factory { ModeChecker() }
    factory { ModeConfirmer() }
    factory { ModeHandler() }
    // FlagStore is shared, while each FlagProvider lookup builds a new one.
    single { FlagStore() }
    factory { FlagProvider() }

    // Checkout
    viewModel { CheckOutViewModel() }
    // ShippingStore receives the ShopApi and the Logger by type. As a viewModel definition, it
    // outlives configuration changes of the screen holding it.
    viewModel { ShippingStore(get(), get()) }
    // This is navigation.ShippingViewModel, the imported one. The fully qualified definition below
    // is the distinct shippingdata one, which takes an ActivityProvider and shows the buyer's
    // details step.
    factory { ShippingViewModel(get()) }
    factory { PromoCodeViewModel(get()) }
    factory { shippingdata.ShippingViewModel(get()) }
    factory { ShippingActions() }
    factory { CustomerDetailsViewModel(get(), get(), get()) }
    factory { AddressService(get()) }
    factory { OrderSummaryPresenter(get()) }
    // OrderPlacer takes four arguments, each resolved by its own type.
    factory { OrderPlacer(get(), get(), get(), get()) }
    // OrderSuccessPresenter gets the Android context directly, plus one argument resolved by type.
    factory { OrderSuccessPresenter(androidContext(), get()) }
    factory { ag.Navigator(get()) }

    // Catalogue
    viewModel { FiltersPresenter() }
    // The first parameter passed when the view model is requested goes first, or null when the
    // caller passes none. The other three arguments come from the container.
    viewModel { params -> ProductDetailsViewModel(params.getOrNull(), get(), get(), get()) }
    viewModel { IncludedExperiencesViewModel(get()) }
    // CartStore is a single, so every screen that resolves it shares one instance.
    single { CartStore(get(), get(), get(), get()) }
    factory { ExperiencesNavigator(get()) }
    factory { ProductTracker(get()) }
    factory { LoadShopUseCase(get()) }
    // Lookups of CatalogRouter get a CampaignActivityStarter.
    factory<CatalogRouter> { CampaignActivityStarter(get()) }

    // Shop
    single { DispatcherProvider() }
    // GetRibbonBannerUseCase is shared, while RibbonBannerViewModel also receives the Application
    // itself.
    single { GetRibbonBannerUseCase(get(), get()) }
    viewModel { RibbonBannerViewModel(androidApplication(), get(), get()) }

    // Shop home
    single<ImageUrlProvider> { ThumborImageUrlBuilder() }
    // Lookups of DialogFactory get an AlertDialogFactory.
    single<DialogFactory> { AlertDialogFactory() }
    factory { LogNonFatalUseCase() }
    factory { ProductRepository(get()) }
    // WishListRepository is one shared instance. The four wish-list use cases below are built anew
    // at each lookup, so any of them that resolve the repository see this same object.
    single { WishListRepository() }
    factory { GetWishListFlowUseCase(get()) }
    factory { HasWishListProductsUseCase(get()) }
    factory { AddWishListProductUseCase(get()) }
    factory { RemoveWishListProductUseCase(get()) }
    single { SetProductFiltersInitialConfigUseCase() }
    // LanguageManager is passed as the object itself rather than resolved from the container. The
    // other six arguments come by type.
    factory { GetShopModelUseCase(get(), get(), get(), LanguageManager, get(), get(), get()) }
    // ShopViewModel's eight arguments are all resolved by type, so each needs a matching
    // definition in a loaded module.
    viewModel { ShopViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { ProductNavigator(get()) }
    factory { ShopNavigator(get(), get()) }
}
