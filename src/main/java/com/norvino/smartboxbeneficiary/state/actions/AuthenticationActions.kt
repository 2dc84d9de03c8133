/*
 * Provides the authentication actions and action creators for a ReKotlin store: restoring saved
 * credentials at startup, login, account creation and logout. Login and registration zip a
 * push-unsubscribe stream with a network call. A token reaches onNext only when both succeed; then
 * the credentials are stored, the bearer header is set on ApiClient, the matching End action is
 * dispatched and the device logs into push under the email's MD5. Either failure becomes an
 * AppError, dispatched both as the specific Failed action and as a global error. State shared
 * across calls lives in ApiClient.defaultHeaders, the stored credentials and the push info.
 */
package com.norvino.smartboxbeneficiary.state.actions

import android.os.Build
import android.webkit.CookieManager
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryCreateAccount
import com.norvino.smartboxbeneficiary.api.model.Token
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.errors.CompleteAppError
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.logLoginSuccessfulEvent
import com.norvino.smartboxbeneficiary.extensions.logLogoutSuccessfulEvent
import com.norvino.smartboxbeneficiary.extensions.openScreenAfterLogout
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.extensions.models.push.unsubscribe
import com.norvino.smartboxbeneficiary.extensions.platform.toMd5
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.services.DeviceTokenPushService
import com.norvino.smartboxbeneficiary.services.PushException
import com.norvino.smartboxbeneficiary.services.PushInfo
import com.norvino.smartboxbeneficiary.services.push.PushService
import com.norvino.smartboxbeneficiary.services.isLoggedIn
import com.norvino.smartboxbeneficiary.services.isSubscribed
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.getKoin
import tw.geothings.rekotlin.Action
import tw.geothings.rekotlin.StoreType

object AuthenticationActions {

    private const val TAG = "Authentication"
    /**
     * Joined with BEARER by updateApiClientWithAuthenticationToken, so a token "abc" gives the
     * header Authorization: Bearer abc.
     */
    const val AUTH_HEADER_NAME = "Authorization"
    const val BEARER = "Bearer"

    /**
     * Returned by logout, which dispatches its real actions itself but must still return an
     * Action.
     */
    object NoAction : Action
    object Logout : Action
    object AuthenticationStart : Action
    data class AuthenticationEnd(val userCredentials: AuthenticationInfo) : Action
    data class AuthenticationRecover(val userCredentials: AuthenticationInfo) : Action
    data class AuthenticationFailed(val error: AppError) : Action
    object CreateAccountStart : Action
    data class CreateAccountEnd(val userCredentials: AuthenticationInfo) : Action
    data class CreateAccountFailed(val error: AppError) : Action
    object ClearAuthenticationRecovered : Action
    data class EnableRetailMode(val retailerId: String) : Action

    data class UpdatePushNotificationsRegistrationCode(val code: String) : Action
    object ClearPushNotificationsRegistrationCode : Action

    /**
     * Resolved from Koin when this object is first initialised, so the application instance and
     * Koin must exist before any member here is touched; only the unsubscribe path uses it.
     */
    private val pushService: PushService = NorvinoApplication.instance.getKoin().get()


    /**
     * Local state is wiped first: retail ID, stored credentials, WebView session cookies and the
     * auth header. Only then are Logout and the box-clearing actions dispatched, so reducers never
     * see a cleared store while requests could still carry the old token. Tracking properties are
     * reset only after the logout event has been logged.
     */
    fun logout(): (NorvinoState, StoreType<NorvinoState>) -> Action = { state, store ->
        TrackingManager.logLogoutSuccessfulEvent()
        clearRetailId()
        AuthenticationInfo.clearUserCredentials()
        removeSessionCookies()
        updateApiClientWithAuthenticationToken(null)
        store.dispatch(Logout)
        store.dispatch(BoxesActions.ClearCurrentActivity)
        store.dispatch(BoxesActions.ClearAllBoxes)
        TrackingManager.resetProperties()
        openScreenAfterLogout()
        NoAction
    }

    internal fun clearRetailId() {
        // commit writes synchronously, so the null retailId is persisted before logout continues.
        with(SecuredPreferenceStore.getSharedInstance().edit()) {
            putString("retailId", null)
            commit()
        }
    }

    internal fun removeSessionCookies() {
        // The callback form exists only from API 21; older devices fall back to the deprecated
        // synchronous call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeSessionCookies(null)
        } else {
            @Suppress("DEPRECATION")
            CookieManager.getInstance().removeSessionCookie()
        }
    }

    /**
     * Runs at startup. The header is set whenever a token object exists and is removed when it is
     * null. AuthenticationEnd is returned only when the token string is non-empty; otherwise null
     * means nothing is dispatched.
     */
    fun initAuthentication(): (NorvinoState, StoreType<NorvinoState>) -> Action? = { _, _ ->

        val userCredentials = AuthenticationInfo.retrieveUserCredentials()
        updateApiClientWithAuthenticationToken(userCredentials.token)
        if (userCredentials.token?.token.isNullOrEmpty().not()) {
            AuthenticationEnd(userCredentials)
        } else {
            null
        }
    }

    fun authenticate(email: String, password: String): (NorvinoState, StoreType<NorvinoState>) -> Action? =
        NetworkActionCreator { _: NorvinoState, store: StoreType<NorvinoState> ->

            val brand = FirebaseRemoteConfiguration.brand
            val location = LanguageManager.location

            val payload = BeneficiaryAuthenticate(email, password, brand, location)

            // Loading and start are dispatched before subscribing, so the UI shows progress before
            // any result can arrive.
            store.dispatch(GlobalActions.LoadingStart)

            store.dispatch(AuthenticationStart)

            // Zip subscribes to both sources at once and emits a single pair, so the login request
            // runs alongside any push unsubscribe. The PushInfo is discarded, and an error from
            // either side ends the stream without onNext.
            Observable.zip<PushInfo, Token, Token>(
                getUnsubscribeObservable(email),
                getAuthenticationObservable(payload),
                BiFunction { _, token -> token }
            )
                .subscribeBy(onError = { error ->
                    if (error !is PushException) {

                        AppErrorFactory.from(error, R.string.error_title_auth, email).run {
                            store.dispatch(AuthenticationFailed(this))
                            store.dispatch(GlobalActions.SetError(this))
                            Log.i(TAG, "User $email authentication failed.", this)
                        }
                    } else {
                        CompleteAppError(
                            AppError.Type.APP,
                            "VR009",
                            R.string.error_title_auth,
                            R.string.unsubscribe_error_message
                        ).run {
                            store.dispatch(AuthenticationFailed(this))
                            store.dispatch(GlobalActions.SetError(this))
                            Log.i(TAG, "User $email authentication failed.", this)
                        }
                    }
                }, onComplete = {
                    Log.i(TAG, "User $email completed successfully.")
                }, onNext = { token ->

                    AuthenticationInfo(email, password, token).run {
                        // The saved credentials are merged with the locally stored user info for
                        // that login, unlike registration, which saves an empty UserInfo.
                        storeUserCredentials(FullUserInfo.loadLocalFullUserInfo(this))
                    }

                    updateApiClientWithAuthenticationToken(token)

                    TrackingManager.logLoginSuccessfulEvent()

                    store.dispatch(AuthenticationEnd(AuthenticationInfo(email, password, token)))

                    DeviceTokenPushService.login(NorvinoApplication.instance, email.toMd5())

                    Log.i(TAG, "User $email authenticated successfully.")
                })

            // Every result is dispatched later from the subscription, so the creator itself yields
            // no action.
            null
        }

    internal fun getAuthenticationObservable(payload: BeneficiaryAuthenticate): Observable<Token> {
        // A new BeneficiaryApi is built on each call from the current endpoint, so an endpoint
        // change takes effect on the next login.
        return BeneficiaryApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)).run {
            this.authenticateBeneficiaryAsync(
                payload
            ).toObservable()
        }
    }

    // Unsubscribes the device from push when it is logged in and subscribed for a different user.
    internal fun getUnsubscribeObservable(email: String): Observable<PushInfo> {
        // The identity lambda reads the current push info without changing it.
        return DeviceTokenPushService
            .updatePushInfo { this }
            .let { originalPushInfo ->

                Single
                    .just(originalPushInfo)
                    .flatMap {
                        if (it.isLoggedIn()) {
                            val emailMd5 = email.toMd5()
                            // Unsubscribe happens only when no hash is stored or it differs from
                            // this email's MD5. For example, the same user signing in again keeps
                            // the existing subscription.
                            if (it.loginTokenHashCode == null || emailMd5 != it.loginTokenHashCode) {
                                if (it.isSubscribed()) {

                                    // The copy sent for unsubscribing has its device token cleared
                                    // and its subscribe ID moved to the ID to unsubscribe.
                                    val hash =
                                        originalPushInfo.copy(
                                            unSubscribeID = it.subscribeID,
                                            subscribeID = null,
                                            deviceToken = null
                                        )
                                    // The push info returned by the unsubscribe call is saved
                                    // through updatePushInfo, and the saved value is emitted.
                                    hash.unsubscribe(pushService)
                                        .map { unSubscribedPushInfo ->
                                            DeviceTokenPushService.updatePushInfo {
                                                unSubscribedPushInfo
                                            }
                                        }
                                } else {
                                    // Logged in for another user but not subscribed: nothing to
                                    // undo, so the info passes through unchanged.
                                    Single.just(it)
                                }
                            } else {
                                Single.just(it)
                            }
                        } else {
                            // Not logged in to push, so there is no subscription to remove.
                            Single.just(it)
                        }
                    }.toObservable()
            }
    }

    /**
     * Follows the same flow as authenticate, but the payload also carries the newsletter flag and
     * language. It dispatches the CreateAccount actions and uses the registration error title.
     */
    fun registerBeneficiary(
        email: String,
        password: String,
        newsletter: Boolean
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
        NetworkActionCreator { _: NorvinoState, store: StoreType<NorvinoState> ->

            val brand = FirebaseRemoteConfiguration.brand
            val location = LanguageManager.location
            // toLowerCase without an argument uses the device's default locale.
            val language = LanguageManager.language.toLowerCase()

            val payload =
                BeneficiaryCreateAccount(email, password, brand, location, newsletter, language)

            store.dispatch(GlobalActions.LoadingStart)
            store.dispatch(CreateAccountStart)

            Observable.zip<PushInfo, Token, Token>(
                getUnsubscribeObservable(email),
                getRegisterObservable(payload),
                BiFunction { _, token -> token }
            )
                .subscribeBy(onError = { error ->
                    if (error !is PushException) {

                        AppErrorFactory.from(error, R.string.error_title_registerBeneficiary, email).run {
                            store.dispatch(CreateAccountFailed(this))
                            store.dispatch(GlobalActions.SetError(this))
                            Log.i(TAG, "User $email registration failed.", this)
                        }
                    } else {
                        CompleteAppError(
                            AppError.Type.APP,
                            "VR009",
                            R.string.error_title_registerBeneficiary,
                            R.string.unsubscribe_error_message
                        ).run {
                            store.dispatch(CreateAccountFailed(this))
                            store.dispatch(GlobalActions.SetError(this))
                            Log.i(TAG, "User $email registration failed.", this)
                        }
                    }
                }, onComplete = {
                    Log.i(TAG, "User $email completed.")
                }, onNext = { token ->

                    (FullUserInfo(UserInfo(), AuthenticationInfo(email, password, token)))
                        .run {
                            // No local profile exists yet for a new account, so an empty UserInfo
                            // is stored with the credentials.
                            storeUserCredentials(this)
                        }

                    updateApiClientWithAuthenticationToken(token)

                    store.dispatch(CreateAccountEnd(AuthenticationInfo(email, password, token)))

                    DeviceTokenPushService.login(NorvinoApplication.instance, email.toMd5())

                    Log.i(TAG, "User $email registration successfully.")
                })

            // Like authenticate, all outcomes are dispatched asynchronously, so null is returned
            // here.
            null
        }

    internal fun getRegisterObservable(payload: BeneficiaryCreateAccount): Observable<Token> {
        return BeneficiaryApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)).run {
            // Like the login call, this builds a fresh API instance per request and turns the
            // async call into a one-item Observable for the zip.
            this.createBeneficiaryAccountAsync(
                payload
            ).toObservable()
        }
    }

    /**
     * Every ApiClient request made after this call is affected. A non-null token adds or replaces
     * the header; null removes it, leaving later requests unauthenticated.
     */
    fun updateApiClientWithAuthenticationToken(token: Token?) {
        if (token != null) {
            ApiClient.defaultHeaders += AUTH_HEADER_NAME to "$BEARER ${token.token}"
        } else {
            ApiClient.defaultHeaders -= AUTH_HEADER_NAME
        }
    }
}
