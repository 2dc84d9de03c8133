/*
 * Decides which screen follows the splash screen. `initialize` restores the language, starts
 * retail-store or normal authentication, and runs a chain of gates (app version, OS version,
 * internet, maintenance). The first gate that fails posts its dialog to `actionLive`; if all pass,
 * it posts `SwitchView`. Separately, the constructor starts waiting for two things: the Firebase
 * device token (or a 10-second timeout), and the `readyToGo` signal that `callNextScreen`
 * completes. Only when both have finished does it route, based on the retail-mode and login state
 * held in `mainStore`.
 */
package com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels

import android.app.Application
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isNotInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isNotLoggedIn
import com.norvino.smartboxbeneficiary.extensions.logRetailLoginComplete
import com.norvino.smartboxbeneficiary.extensions.logRetailLoginFailed
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.actions.SettingsActions
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.InternetManager
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.MaintenanceModeManager
import com.norvino.smartboxbeneficiary.system.OperatingSystemManager
import com.norvino.smartboxbeneficiary.system.UpdateManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingProperties
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogInternetState
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogMaintenanceMode
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogSystemVersionDeprecated
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogUpdateVersion
import com.norvino.smartboxbeneficiary.views.base.models.action.SwitchView
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

class SplashScreenViewModel(application: Application, deepLinkInfo: DeepLinkInfo?) :
    BaseSplashScreenViewModel(application, deepLinkInfo) {

    // Firebase
    private val firestoreDB = FirebaseFirestore.getInstance()

    /**
     * Completed only by `callNextScreen`. A `CompletableSubject` remembers its completion, so
     * calling `callNextScreen` before the routing subscriber is waiting still works, and repeated
     * completions are ignored.
     */
    private val readyToGo: CompletableSubject = CompletableSubject.create()

    /**
     * `updateDeviceToken` subscribes here in the constructor, so the token request and the wait
     * for `readyToGo` begin as soon as the view model is created, before `initialize` runs.
     */
    init {
        // Check network state on splash screen
        addBehaviour(connectivityBehaviour)

        // Update device token
        updateDeviceToken()
    }

    private fun updateDeviceToken() {
        // `amb` lets whichever source terminates first win and disposes the other. The token
        // source completes on both success and failure, so the 10-second timer only matters when
        // Firebase never answers.
        val waitForTimout = Completable.amb(listOf(
            Completable.timer(10, TimeUnit.SECONDS)
                .andThen(Completable.fromAction {
                    Log.v("BaseNorvinoBehaviourViewModel", "Timeout! Not waiting for Firebase any longer")
                }),
            Completable
                .create { emitter ->
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(OnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                Log.w("BaseNorvinoBehaviourViewModel", "getInstanceId failed",
                                    task.exception ?: Exception("getInstanceId failed"))
                            } else {
                                // Get the Instance ID token
                                val token = task.result?.token
                                // `postValue` can be called from any thread. A null token is
                                // posted when the result carries none.
                                deviceTokenLiveData.postValue(token)

                                Log.v("BaseNorvinoBehaviourViewModel", "getInstanceId succeeded - token(${token})")
                            }

                            // Completing even on failure keeps a failed token request from holding
                            // the splash screen for the full 10 seconds.
                            emitter.onComplete()
                        })
                }
                .andThen(Completable.fromAction {
                    Log.v("BaseNorvinoBehaviourViewModel", "getInstanceId finished")
                })
        ))

        // `mergeArray` completes only after both sources complete. If the token arrives at 2s and
        // `callNextScreen` runs at 4s, routing happens at 4s. If no token ever comes and
        // `callNextScreen` runs at 1s, routing waits until the timer fires at 10s.
        val combinedWaits = Completable.mergeArray(waitForTimout,
            readyToGo.andThen(Completable.fromAction {
                Log.v("BaseNorvinoBehaviourViewModel", "Screen is ready to continue")
            })
        )

        // Runs once. The error consumer below only logs, so an error leaves the user on the splash
        // screen.
        combinedWaits.subscribe({
            Log.v("BaseNorvinoBehaviourViewModel", "Screen ready and either got device token or timed out. Continuing")

            // Reset update check to ensure we do check for updates
            mainStore.dispatch(GlobalActions.ResetUpdateCheck)

            // Three routes: not retail and not logged in goes to onboarding, welcome or register;
            // not retail but logged in goes to the deep link or the homepage; retail mode always
            // goes to the retail homepage, whatever the login state.
            if (currentState.isNotInRetailMode && currentState.isNotLoggedIn) {
                // The flag defaults to false when it is missing, so a fresh install always sees
                // onboarding first.
                if (!NorvinoPreferenceManager.defaultSharedPreferences.getBoolean("has_seen_onboarding", false)) {
                    // Never seen the onboarding before, go there
                    navigationBehaviour.postGoToScreen(ScreenEvent.GoToOnboardingScreen)
                } else if (LanguageManager.languagesLocales.size > 1) {
                    // There are more than 1 supported languages, go to welcome screen
                    navigationBehaviour.postGoToScreen(ScreenEvent.GoToWelcomeScreen)
                } else {
                    // Applies new language to app
                    applyLanguage()

                    // Only 1 supported language, continue to login
                    navigationBehaviour.postGoToScreen(ScreenEvent.GoToRegisterScreen(false))
                }
            } else if (currentState.isNotInRetailMode) {
                // Logged in: handle a pending deep link or open the homepage
                linkInfo?.also { checkDeepLink(it) }
                        ?: openHomepage()
            } else {
                navigationBehaviour.postGoToScreen(ScreenEvent.GoToRetailHomepageScreen)
            }
        }, {
            Log.v("BaseNorvinoBehaviourViewModel", "Update device token failed", it)
                                            })
            .addTo(disposables)
    }

    // Goes to the first screen to be displayed
    override fun initialize() {
        // The base setup runs before the language and authentication steps below.
        super.initialize()

        // Init Language
        LanguageManager.initLanguage()
        // The locale is dispatched only when `initLanguage` left one selected.
        LanguageManager.selectedLocale?.let { mainStore.dispatch(SettingsActions.SetLocale(it)) }

        // check if the store ID is set or not
        val storeID = SecuredPreferenceStore.getSharedInstance().getString("retailId", "")

        // Init authentication
        if (!currentState.isInRetailMode()) {
            // The store ID defaults to an empty string. Outside retail mode, an empty ID starts
            // normal authentication, while a saved ID re-runs the retail login with that ID.
            if (storeID.isNullOrEmpty()) mainStore.dispatch(AuthenticationActions.initAuthentication())
            else checkStoreID(storeID.toInt())
        } else {
            // check if the SID exists in Firebase
            checkStoreID(storeID.toInt())
        }

        // Check if maintenance mode is active, minimum version is not reached, internet is not available, or extra goodies
        FirebaseRemoteConfiguration.refresh()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .timeout(3000L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .onErrorReturn { false }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Only `UPDATED` passes. Any other update state shows the update dialog, and the
                // throw skips every later gate and `SwitchView`. The refresh result itself is
                // ignored by all four gates, and `onErrorReturn` means a refresh that fails or
                // takes over 3000 ms still lets the gates run. Setting `actionLive.value` needs
                // the main thread, which the preceding `observeOn` provides.
                val updateState = UpdateManager.checkVersion()
                if (updateState != UpdateManager.Companion.UpdateState.UPDATED) {
                    actionLive.value = DialogUpdateVersion(updateState)
                    throw Exception("App Outdated")
                }
            }
            .map {
                // The second gate runs only after the version gate has passed.
                val state = OperatingSystemManager.checkOperatingSystemVersion()
                if (state != OperatingSystemManager.OperatingSystemState.VALID) {
                    actionLive.value = DialogSystemVersionDeprecated(state)
                    throw Exception("Deprecated Version")
                }
            }
            .map {
                // The third gate checks connectivity through the application context.
                val state = InternetManager.checkConnection(applicationContext)
                if (state != InternetManager.ConnectionState.CONNECTED) {
                    actionLive.value = DialogInternetState(state)
                    throw Exception("No internet connection")
                }
            }
            .map {
                // The last gate: when every check passes, the success consumer posts `SwitchView`.
                // The error consumer only logs, because the dialog has already been posted.
                val state = MaintenanceModeManager.checkMaintenanceMode()
                if (state != MaintenanceModeManager.MaintenanceModeState.DISABLED) {
                    actionLive.value = DialogMaintenanceMode(state)
                    throw Exception("The app is in maintenance mode")
                }
            }
            .subscribe(
                { actionLive.value = SwitchView() },
                { Log.d("BaseNorvinoBehaviourViewModel", "Stopped due to $it") }
            )
            .addTo(disposables)

        // custom splash screen warning.
        when (BuildConfig.BUILD_TYPE) {
            "release" -> splashWarning.value = ""
            else -> {
                // Non-release builds show a warning only when the selected environment differs
                // from the default one for the build type; otherwise the warning is empty.
                splashWarning.value = if (EndpointProvider.getEnvironmentId(getApplication())
                    == EndpointProvider.getEnvironmentIdForBuildType(getApplication()))
                    ""
                else "Warning:\n Environment: ${EndpointProvider.getEnvironmentName(getApplication())}"
            }
        }
    }

    // if a valid store ID is entered, it will login
    private fun checkStoreID(storeID: Int) {
        // Each branch of the query listener dispatches a matching `LoadingEnd`.
        mainStore.dispatch(GlobalActions.LoadingStart)
        val docRef = firestoreDB.collection("retailers")
        // Matches documents whose `urn` field equals the numeric ID. Success needs the query to
        // succeed with at least one document, and only the first match is used.
        docRef.whereEqualTo("urn", storeID).get().addOnCompleteListener { task ->
            if (task.isSuccessful && task.result?.documents?.size ?: 0 > 0) { // check if the document exists
                // Tracking retailer login
                TrackingManager.setProperty(TrackingProperties.RETAILER_CLI, task.result!!.documents[0]["cli"].toString())
                // Values missing from the document are stored as the text "null" by `toString`.
                TrackingManager.setProperty(TrackingProperties.RETAILER_URN, task.result!!.documents[0]["urn"].toString())
                TrackingManager.setProperty(TrackingProperties.RETAILER_NAME, task.result!!.documents[0]["name"].toString())
                // The credentials are built from the store ID, so ID 1234 yields
                // "retailModeEmail1234".
                val fullUserInfo = FullUserInfo(UserInfo(), AuthenticationInfo("retailModeEmail$storeID", null, null))
                fullUserInfo.storeUserCredentials()
                mainStore.dispatch(AuthenticationActions.EnableRetailMode("$storeID"))
                // The API client is given no authentication token in retail mode.
                AuthenticationActions.updateApiClientWithAuthenticationToken(null)
                // save the store ID
                val prefs = SecuredPreferenceStore.getSharedInstance()
                val editor = prefs.edit()
                editor.putString("retailId", storeID.toString())
                // `commit` writes synchronously, so the next launch's `initialize` finds the ID
                // and logs in again with it.
                editor.commit()

                // start the retail mode successfully
                isLoginSuccessful.value = true
                TrackingManager.logRetailLoginComplete(storeID.toString())
                mainStore.dispatch(GlobalActions.LoadingEnd)
            } else {
                // entered store ID is invalid
                isLoginSuccessful.value = false
                // Covers both a failed query and a successful query with no match. In the second
                // case the exception, and so the message, is null.
                TrackingManager.logRetailLoginFailed(storeID.toString(), task.exception?.message)
                mainStore.dispatch(GlobalActions.LoadingEnd)
            }
        }
    }

    override fun callNextScreen() {
        super.callNextScreen()
        // This is the only place `readyToGo` is completed, which lets the routing in
        // `updateDeviceToken` proceed once the token wait is also done.
        readyToGo.onComplete()
    }

    override fun applyLanguage() {
        super.applyLanguage()
        // Assumes at least one supported locale. The routing calls this only when exactly one
        // exists.
        LanguageManager.selectedLocale = LanguageManager.languagesLocales[0]
        LanguageManager.reportingLocale = LanguageManager.selectedLocale
        LanguageManager.storeLanguage()
        LanguageManager.setNewLanguage(applicationContext)
        // The non-null assertion depends on the first supported locale being non-null.
        mainStore.dispatch(SettingsActions.SetLocale(LanguageManager.selectedLocale!!))
    }

    override fun softUpdateButtonPress(shouldUpdate: Boolean) {
        super.softUpdateButtonPress(shouldUpdate)

        // Declining a soft update continues exactly as if every gate had passed.
        if (!shouldUpdate) {
            actionLive.value = SwitchView()
        }
    }

    /**
     * An unusable deep link on the splash path falls back to the homepage.
     */
    override fun invalidOrDisabledDeepLink() { // when entering from SplashScreen
        openHomepage()
    }
}
