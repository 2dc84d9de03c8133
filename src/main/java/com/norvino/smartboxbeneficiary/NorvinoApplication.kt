package com.norvino.smartboxbeneficiary

import analytics.ContentSquareModule
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.di.PlatformModule
import com.norvino.beneficiary.vouchers.home.vouchersHomeModule
import com.google.android.gms.security.ProviderInstaller
import com.novoda.merlin.Endpoint
import com.novoda.merlin.Merlin
import com.novoda.merlin.MerlinsBeard
import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor.UnauthorizedInterceptor
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.api.model.Token
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.extensions.updateUserData
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.box.UserData
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesServiceImpl
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.services.box.BoxesServiceImpl
import com.norvino.smartboxbeneficiary.services.favourites.FavouritesService
import com.norvino.smartboxbeneficiary.services.favourites.IFavouritesService
import com.norvino.smartboxbeneficiary.services.push.PushService
import com.norvino.smartboxbeneficiary.services.push.PushServiceImpl
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.reducers.AppReducer
import com.norvino.smartboxbeneficiary.state.states.AuthenticationState
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.AppLifecycleListener
import com.norvino.smartboxbeneficiary.system.DefaultRxJavaErrorHandler
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.NorvinoTrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.FavouritesManager
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import com.squareup.leakcanary.LeakCanary
import devliving.online.securedpreferencestore.DefaultRecoveryHandler
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module
import tw.geothings.rekotlin.Store

class NorvinoApplication : Application() {

    private val disposables = CompositeDisposable()
    /**
     * This is assigned as the last step of onCreate and stays unset in the LeakCanary analyzer
     * process.
     */
    lateinit var defaultRxErrorHandler: DefaultRxJavaErrorHandler

    override fun onCreate() {
        super.onCreate()
        Log.init(false)
        Log.i(TAG, "onCreate Application starting")
        // In the LeakCanary analyzer process startup stops here, so instance, merlin, the lateinit
        // fields and Koin are never initialised in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) return

        LeakCanary.install(this)
        instance = this
        localizedContext = WeakReference(this)
        // The validator accepts every response code, so any answer from the endpoint counts as
        // connected.
        merlin = Merlin.Builder()
            .withEndpoint(Endpoint.from("https://connectivitycheck.android.com/generate_204"))
            .withResponseCodeValidator { true }
            .withAllCallbacks()
            .build(applicationContext)
        merlinsBeard = MerlinsBeard.Builder().build(applicationContext)

        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener)

        // Secure PreferenceStore
        SecuredPreferenceStore.init(applicationContext, DefaultRecoveryHandler())
        NorvinoPreferenceManager.init(applicationContext)

        NorvinoTrackingManager.init(applicationContext)

        // Interceptors are registered before any later step in onCreate can issue an API call.
        ApiClient.setInterceptors(responseInterceptor)
        setupKoin()
        try {
            // A failure here is only logged, so startup continues with the existing security
            // provider.
            ProviderInstaller.installIfNeeded(applicationContext)
        } catch (e: Exception) {
            Log.d("Error", e.message ?: "")
        }
        manageLocalUserData()
        setupDefaultRxErrorHandler()
    }

    private fun manageLocalUserData() {
        Log.d(TAG, "manageLocalUserData")
        // A missing email becomes an empty key so the lookup still runs.
        val email = AuthenticationInfo.getLocalAuthenticationInfo().email ?: ""
        val userData = UserData.getLocalUserData(email, "")
        Log.d(TAG, "manageLocalUserData userData($userData)")
        // Nothing is rewritten when both boxes and language are empty. Otherwise the record is
        // deleted and stored again with the current location.
        if ((userData.boxes == null || userData.boxes.isEmpty()) && (userData.language == null || userData.language.isEmpty())) {
            Log.d(TAG, "manageLocalUserData language(${userData.language}) or boxes(${userData.boxes}) are empty")
            return
        }
        Log.d(TAG, "manageLocalUserData language(${userData.language})")
        UserData.deleteUserData(email, "")
        userData.updateUserData(email, LanguageManager.getLocationString())
    }

    private fun setupDefaultRxErrorHandler() {
        defaultRxErrorHandler = DefaultRxJavaErrorHandler()
    }

    override fun attachBaseContext(base: Context) {
        // The preference manager gets the raw base context, because applicationContext is not
        // usable until attachBaseContext has completed.
        NorvinoPreferenceManager.context = base
        super.attachBaseContext(LanguageManager.getUpdatedLanguageContext(base))
        // MultiDex is installed after super.attachBaseContext, once the base context is attached.
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The language is reapplied after every configuration change, since a system locale change
        // would otherwise override it.
        LanguageManager.setNewLanguage(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    private val responseInterceptor = object : UnauthorizedInterceptor.ResponseInterceptors {
        override fun unAuthorisedInterceptor(chain: Interceptor.Chain, response: Response): Response {
            // All 401 handling locks on the shared client, so concurrent failures refresh one at a
            // time instead of overwriting each other's stored credentials.
            synchronized(ApiClient.client) {
                // The authenticate call is excluded so that a rejected login or refresh does not
                // trigger another refresh inside this interceptor.
                if (mainStore.state.authentication.status == AuthenticationState.Status.LOGGED_IN &&
                    !chain.request().url().toString().contains("/beneficiary/authenticate")
                ) {
                    // Dividing by 100 groups the status by class. 401 or 403 gives 4 and logs out,
                    // 200 gives 2 and retries, and 5xx gives 5 and keeps the original response.
                    when (refreshToken() / 100) {
                        4 -> mainStore.dispatch(AuthenticationActions.logout())
                        2 -> {
                            val localFullUserInfo = AuthenticationInfo.retrieveUserCredentials()
                            // If the refreshed credentials hold no token, nothing is retried and
                            // the original 401 response is returned.
                            localFullUserInfo.token?.let {
                                AuthenticationActions.updateApiClientWithAuthenticationToken(it)
                                // Removing the header before adding it replaces the old bearer
                                // value rather than sending two Authorization headers.
                                val authenticatedRequest = chain.request().newBuilder()
                                    .removeHeader("Authorization")
                                    .addHeader("Authorization", String.format("Bearer %s", it.token))
                                    .build()
                                // The 401 response is closed first: OkHttp makes no new request
                                // on the call while a response of it is still open.
                                response.close()
                                return chain.proceed(authenticatedRequest)
                            }
                        }
                        else -> { // keep the original response
                        }
                    }
                }
                return response
            }
        }

        private fun refreshToken(): Int {
            val brand = FirebaseRemoteConfiguration.brand
            val location = LanguageManager.location
            val localFullUserInfo = FullUserInfo.loadLocalFullUserInfo(AuthenticationInfo.getLocalAuthenticationInfo())
            val authenticateBody = BeneficiaryAuthenticate(
                localFullUserInfo.authenticationInfo.email ?: "",
                localFullUserInfo.authenticationInfo.password ?: "",
                brand,
                location
            )
            try {
                AuthenticationActions.updateApiClientWithAuthenticationToken(null)
                lateinit var authenticationToken: Token
                authenticationToken = BeneficiaryApi(EndpointProvider.getEndpoint(instance)).authenticateBeneficiary(
                    body = authenticateBody
                )
                val info = AuthenticationInfo(
                    localFullUserInfo.authenticationInfo.email,
                    localFullUserInfo.authenticationInfo.password,
                    authenticationToken,
                    localFullUserInfo.authenticationInfo.retailId
                )
                // The new token is stored before returning, because the caller re-reads it through
                // retrieveUserCredentials.
                storeUserCredentials(FullUserInfo(localFullUserInfo.userInfo, info))
                // Success is reported as 200 so the caller's division yields 2. Exceptions other
                // than ClientException and ServerException propagate out of the interceptor.
                return 200
            } catch (e: ClientException) {
                return e.statusCode
            } catch (e: ServerException) {
                return e.statusCode
            }
        }
    }

    private fun setupKoin() {
        startKoin {
            // Koin Android logger
            androidLogger()
            // inject Android context
            androidContext(this@NorvinoApplication)
            // use modules
            modules(
                module {
                    single<ActivitiesService> { ActivitiesServiceImpl(this@NorvinoApplication) }
                    single<BoxesService> { BoxesServiceImpl }
                    single<PushService> { PushServiceImpl }
                    single<IFavouritesService> { FavouritesService() }
                    // get() resolves the IFavouritesService singleton declared above.
                    single<IFavouritesManager> { FavouritesManager(this@NorvinoApplication, get()) }
                },
                // The other versions' definitions, one module an area, for their screens and services
                ContentSquareModule.module,
                PlatformModule.module,
                com.norvino.beneficiary.settings.settingsModule,
                upsell.upsellModule,
                vouchersHomeModule,
                com.norvino.beneficiary.booking.bookingSearchModule,
            )
        }
    }

    companion object {
        const val TAG = "NorvinoApplication"
        var appRestoredBySystemAfterBeingDestroyed = true

        lateinit var instance: NorvinoApplication
            private set

        lateinit var localizedContext: WeakReference<Context>

        lateinit var merlin: Merlin
        lateinit var merlinsBeard: MerlinsBeard
    }
}

/**
 * Single process-wide store; repeated equal states are not re-sent to subscribers.
 * Its JVM getter is renamed so that it does not clash with [getMainStore].
 */
@get:JvmName("mainStoreInstance")
val mainStore: Store<NorvinoState> =

    Store(reducer = AppReducer::reduce,
        state = NorvinoState(),
        automaticallySkipRepeats = true)

fun getMainStore(): Store<NorvinoState> {
    return mainStore
}
