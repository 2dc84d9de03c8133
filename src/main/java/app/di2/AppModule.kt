/*
 * Builds the app's Koin dependency graph: singletons for lifecycle, logging, locale, network
 * interceptors and analytics lists, factories for short-lived objects, and view models. Each get()
 * resolves a constructor argument by type. String qualifiers keep apart bindings that share a
 * type, such as the API key string, the user-agent interceptor, the deep-link intent and the three
 * analytics lists. With createdAtStart = true, Koin builds the singletons when it starts, so a
 * singleton whose dependencies can't be resolved fails at launch instead of on first use.
 */
package app.di2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import app.analytics.AnalyticsProvider
import app.config.ConfigAdapter
import app.contract.Contract
import app.core.ServiceTypeOne
import app.core.ServiceTypeTwo
import app.data.AccountDeletionServiceImpl
import app.data.NavigationServiceImpl
import app.domain.AccountDeletionService
import app.domain.NavigationService
import app.environment.EnvironmentStore
import app.environment.LoggerImpl
import app.flags.CountryFlags
import app.http.Interceptor
import app.intents.IntentFlags
import app.interceptors.AuthHeaderInterceptor
import app.interceptors.RetryInterceptor
import app.interceptors.ServiceClient
import app.interceptors.TokenInterceptor
import app.interceptors.UserAgentInterceptor
import app.json.JsonConverter
import app.lifecycle.AppLifecycle
import app.lifecycle.ServiceTypeFiveImpl
import app.lifecycle.ServiceTypeFourImpl
import app.lifecycle.ServiceTypeThreeImpl
import app.logging.Logger
import app.platform.ServiceTypeOneImpl
import app.platform.ServiceTypeTwoImpl
import app.response.ResponseFactory
import app.services.ServiceTypeFive
import app.services.ServiceTypeFour
import app.services.ServiceTypeThree
import app.settings.SettingsManager
import app.tracking.AnalyticsTracker
import app.viewmodel.AppViewModel
import com.norvino.beneficiary.R
import com.norvino.beneficiary.devsettings.DevSettingsRepository
import com.norvino.beneficiary.devsettings.DevSettingsViewModel
import com.norvino.beneficiary.features.welcome.WelcomeActivity
import com.norvino.beneficiary.home.HomeViewModel
import com.norvino.beneficiary.legacy.configurators.utils.AppLifecycleListener
import java.util.Locale
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.bind
import org.koin.dsl.module

object AppModule {

    val module: Module = module(createdAtStart = true) {
        // As a factory, this reads the string resource again on every request. The qualifier keeps
        // this value apart from any other String binding.
        factory(qualifier("GOOGLE_API_KEY")) {
            get<Context>().resources.getString(R.string.google_api_key)
        }

        single {
            AppLifecycleListener(
                get(),
                get(),
                get()
            )
        }

        // All nine arguments are resolved by type, so adding a second binding of any of those
        // types without a qualifier makes resolution ambiguous.
        single {
            AppLifecycle(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }

        single<ServiceTypeThree> { ServiceTypeThreeImpl(get(), get()) }

        single<ServiceTypeFour> { ServiceTypeFourImpl(get()) }

        single<ServiceTypeFive> { ServiceTypeFiveImpl(get(), get()) }

        single<Logger> {
            LoggerImpl(
                get(),
                false,
                true,
                false
            )
        }

        // Primary locale of the device configuration
        single {
            // Being a single, the Locale is captured once at creation and does not follow later
            // configuration changes.
            val context: Context = get<Application>()
            // Configuration.locales exists only from API 24; older devices fall back to the single
            // locale field. The !! makes resolution throw if no locale is returned.
            if (Build.VERSION.SDK_INT >= 24) {
                context.resources.configuration.locales.get(0)!!
            } else {
                context.resources.configuration.locale!!
            }
        }

        single<ServiceTypeOne> { ServiceTypeOneImpl(get()) }

        single<ServiceTypeTwo> { ServiceTypeTwoImpl() }

        single {
            // Evaluated once and then shared as a singleton.
            CountryFlags.getLocales()
        }

        // Bound by name so the list below can include this exact instance and so it can also be
        // injected on its own.
        single<Interceptor>(qualifier("USER_AGENT_INTERCEPTOR_KEY")) {
            UserAgentInterceptor(get())
        }

        // The list keeps this declaration order, so anything that iterates it sees ConfigAdapter
        // first and TokenInterceptor last. Reordering changes what those consumers see.
        single<List<Interceptor>> {
            listOf(
                ConfigAdapter(get()),
                AuthHeaderInterceptor(get()),
                JsonConverter(),
                ServiceClient(
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get(),
                    get()
                ),
                get(qualifier("USER_AGENT_INTERCEPTOR_KEY")),
                RetryInterceptor(),
                TokenInterceptor(get())
            )
        }

        single { AnalyticsTracker(get()) }

        factory<AccountDeletionService> { AccountDeletionServiceImpl(get()) }

        // Koin scopes view models to their ViewModelStoreOwner rather than creating one per get().
        viewModel { HomeViewModel(get()) }

        // A factory returns a fresh Intent each time, so one caller's changes to its flags or
        // extras never reach another caller.
        factory<Intent>(qualifier("DEEP_LINK_INTENT")) {
            Intent(get<Context>(), WelcomeActivity::class.java).apply {
                flags = IntentFlags.Flags.flags()
            }
        }

        factory<NavigationService> { NavigationServiceImpl(get()) }

        viewModel {
            AppViewModel(
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }

        // These factories build a new instance for each injection, so no state is shared between
        // consumers.
        factory { EnvironmentStore(get()) }

        factory {
            DevSettingsRepository(
                get(),
                get(),
                get(),
                get()
            )
        }

        factory { SettingsManager(get(), get()) }

        viewModel {
            DevSettingsViewModel(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }

        // bind lets this factory also satisfy requests for Contract, and each such request gets a
        // new ResponseFactory.
        factory { ResponseFactory() }.bind(Contract::class)

        // These three singletons share the type List<AnalyticsProvider>, so only their qualifiers
        // tell them apart. Each one wraps the AnalyticsProvider that Koin resolves.
        single(qualifier("AnalyticsSetup")) { listOf(get<AnalyticsProvider>()) }

        single(qualifier("AnalyticsEvents")) { listOf(get<AnalyticsProvider>()) }

        single(qualifier("AnalyticsWebView")) { listOf(get<AnalyticsProvider>()) }

    }
}
