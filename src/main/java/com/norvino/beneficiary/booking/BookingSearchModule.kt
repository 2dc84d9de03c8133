/*
 * Declares, for Koin, how each piece of the booking search is built. Singles are made once per
 * Koin container and shared. Factories make a new object at each lookup. View models are kept for
 * the life of the screen that asks for them. Each get() is resolved by the type of the parameter
 * it fills, when the object is built. So the order of the declarations does not matter, but every
 * type asked for must be declared in this module or another loaded one, or creation fails when the
 * screen opens.
 */
package com.norvino.beneficiary.booking

import analytics.SendBiMapHighlightedUseCase
import app.activities.nonstay.ActivityListNonStayViewModel
import app.friday.api.ConfigManager
import app.map.MapHandlerDelegate
import app.map.marker.MarkerImageCache
import app.product.api.HttpClientProvider
import app.product.api.SessionStore
import app.remoteconfig.AppRemoteConfig
import app.user.ApiConfig
import banner.GetRefineSearchBannerUseCase
import banner.SetDismissibleBannerDismissedUseCase
import booking.ActivitySaver
import booking.ActivityViewTracker
import booking.BookingRepository
import booking.BookingRepositoryImpl
import booking.CheckSearchCriteriaTheSameFlowUseCase
import booking.FetchActivitiesUseCase
import booking.FetchMapActivitiesUseCase
import booking.FridayActivitiesFetcher
import booking.FridayMapActivitiesFetcher
import booking.HasPreFetchRequestRunningUseCase
import booking.MapPlusActivitiesFetcher
import booking.SearchAvailabilityChecker
import booking.activities.filters.FiltersBookingViewModel
import booking.filters.GetBookingActivitiesFiltersUseCase
import booking.filters.ResetBookingSelectedFiltersUseCase
import booking.filters.UpdateBookingActivitiesFiltersUseCase
import booking.user.UserDetailsViewModel
import cancellation.CancellationViewModel
import com.norvino.beneficiary.booking.activities.map.ActivitiesMapViewModel
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.system.LanguageManager
import di.ContextFactory
import favorites.BookingFavoritesRepository
import favorites.GetBookingFavoriteActivitiesFlowUseCase
import favorites.GetBookingFavoriteActivitiesUseCase
import favorites.HasFavoriteActivityUseCase
import favorites.ToggleBookingFavoriteActivityUseCase
import jx.LogNonFatalUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retail.IsInRetailModeUseCase
import searchcriteria.BookingSearchCriteriaRepository
import searchcriteria.GetRelevantBookingSearchCriteriaUseCase
import searchcriteria.GetSearchCriteriaUseCase
import searchcriteria.ResetSaveBookingTempSearchCriteriaUseCase
import searchcriteria.SaveBookingTempSearchCriteriaUseCase
import specialactivity.SpecialActivityViewModel
import voucher.GetSelectedVoucherUseCase

/** Booking search (new-gen): the list, map, filters, user details and web pages of a voucher's activities. */
val bookingSearchModule = module {
    // The config, the HTTP client and the session store are each built on the endpoint that
    // EndpointProvider reads from the app context; androidContext() fails if Koin was started
    // without an Android context.
    single { ConfigManager(EndpointProvider.getEndpoint(androidContext())) }
    single { HttpClientProvider(EndpointProvider.getEndpoint(androidContext())) }
    single { SessionStore(EndpointProvider.getEndpoint(androidContext())) }
    single { AppRemoteConfig() }
    single { ApiConfig() }
    single { LogNonFatalUseCase() }
    single { GetSelectedVoucherUseCase() }
    single { IsInRetailModeUseCase() }
    // Callers ask for the BookingRepository interface and receive this implementation;
    // LanguageManager is passed as is, not looked up through Koin.
    single<BookingRepository> { BookingRepositoryImpl(get(), get(), get(), get(), LanguageManager, get()) }
    single { BookingSearchCriteriaRepository() }
    single { BookingFavoritesRepository(get(), get()) }
    single { MarkerImageCache(androidContext()) }

    // From here on each lookup builds a new instance, so every caller gets its own object; only
    // the singles above are shared between them.
    factory { SearchAvailabilityChecker(get()) }
    factory { CheckSearchCriteriaTheSameFlowUseCase(get(), get()) }
    // Takes the ContextFactory value as its definition, in place of a lambda.
    factory<HasPreFetchRequestRunningUseCase>(definition = ContextFactory)
    factory { FetchActivitiesUseCase(get(), get(), get(), get()) }
    factory { FetchMapActivitiesUseCase(get(), get(), get(), get()) }
    factory { FridayActivitiesFetcher(get(), get()) }
    factory { FridayMapActivitiesFetcher(get(), get()) }
    factory { MapPlusActivitiesFetcher(get(), get(), get()) }
    factory { ActivitySaver(get()) }
    factory { ActivityViewTracker(get()) }
    factory { SendBiMapHighlightedUseCase(get()) }
    factory { GetSearchCriteriaUseCase(get()) }
    factory { GetRelevantBookingSearchCriteriaUseCase(get()) }
    factory { SaveBookingTempSearchCriteriaUseCase(get()) }
    factory { ResetSaveBookingTempSearchCriteriaUseCase(get()) }
    factory { GetBookingActivitiesFiltersUseCase(get(), get()) }
    factory { UpdateBookingActivitiesFiltersUseCase(get(), get(), get()) }
    factory { ResetBookingSelectedFiltersUseCase(get()) }
    factory { GetBookingFavoriteActivitiesUseCase(get()) }
    factory { GetBookingFavoriteActivitiesFlowUseCase(get()) }
    factory { HasFavoriteActivityUseCase(get()) }
    factory { ToggleBookingFavoriteActivityUseCase(get()) }
    factory { GetRefineSearchBannerUseCase(androidContext(), get()) }
    factory { SetDismissibleBannerDismissedUseCase(androidContext()) }
    factory { MapHandlerDelegate(get()) }

    // The arguments are positional and resolved by type: two parameters of the same type receive
    // the same definition, and a parameter added to the constructor needs a get() added in the
    // matching place.
    viewModel {
        ActivityListNonStayViewModel(
            LanguageManager, get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
        )
    }
    viewModel {
        // LanguageManager goes in directly here too, in the middle of the list, so the get() calls
        // on both sides of it must stay in step with the constructor's parameter order.
        ActivitiesMapViewModel(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), LanguageManager, get(), get(), get(),
        )
    }
    viewModel { FiltersBookingViewModel(get(), get(), get()) }
    viewModel { UserDetailsViewModel() }
    // Besides one injected dependency, the cancellation view model gets the app context itself.
    viewModel { CancellationViewModel(androidContext(), get()) }
    viewModel { SpecialActivityViewModel(get()) }
}
