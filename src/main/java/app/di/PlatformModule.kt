package app.di

import analytics.AnalyticsTracker
import analytics.ContentSquareTracker
import app.endpoint.EndpointUrlProvider
import com.norvino.beneficiary.domain.attestation.AttestationService
import featuretoggle.AuthRepository
import flags.FeatureFlags
import lifecycle.ActivityProvider
import nonce.NonceApi
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import pages.PageTracker
import tracking.ClickTracker

/**
 * The new version's shared services: logging, settings and feature flags, the backend's address,
 * analytics, attestation and the activity in the foreground.
 */
object PlatformModule {

    val module = module {
        single(definition = ConfigProvider)
        single { FeatureFlags(androidContext()) }
        single { FeatureSingleDefinition(this, it) }
        single { AuthRepository() }
        // A new client each time, so that it follows the app's endpoint setting
        factory { NonceApi(get<EndpointUrlProvider>()()) }
        single(definition = PreferencesStoreProvider()) bind AttestationService::class
        single { ClickTracker() }
        single { PageTracker() }
        single(definition = AnalyticsServiceProvider)
        single<AnalyticsTracker> { get<ContentSquareTracker>() }
        // Created at the start, so that it sees the first activity start
        single(createdAtStart = true) { ActivityProvider(get()) }
    }
}
