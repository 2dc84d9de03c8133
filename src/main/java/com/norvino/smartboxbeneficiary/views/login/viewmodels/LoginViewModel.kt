/*
 * Drives the login screen by turning the view's click, text and focus streams into field error
 * flags, a login-button state and authentication dispatches, and by reacting to store updates once
 * the user is logged in. The view must call bindClicks before any of these outputs change. Calling
 * it again clears the earlier subscriptions. Credentials that pass both checks are cached in
 * latestLoginInfo, and the login click reads that cache. After login, updateState registers a
 * valid temporary box once per id, then navigates to a success screen or to the homepage depending
 * on the box state.
 */
package com.norvino.smartboxbeneficiary.views.login.viewmodels

import android.app.Application
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.hasCurrentBox
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.hasTempBox
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.logLoginAttemptAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.login.actions.CloseAction
import com.norvino.smartboxbeneficiary.extensions.recoverPasswordLink
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

/**
 * sourceType is stored in sourceTypeLiveData and passed to BoxesActions.registerBox; when it is
 * null, 1 is used instead.
 */
class LoginViewModel(application: Application, sourceType: Int? = null) :
        BaseNorvinoBehaviourViewModel(application) {

    /**
     * Registered in init; its connectivityState feeds loginButtonEnabled.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Added to the base disposables so it is disposed with the view model, yet it can be cleared
     * on its own each time bindClicks rebinds.
     */
    private val clickDisposables = CompositeDisposable().also { disposables.add(it) }

    /**
     * Holds the last trimmed email and password pair for which both checks passed; it changes only
     * when both fields are valid.
     */
    private val latestLoginInfo = MutableLiveData<Pair<String,String>>()

    private val isReadyToProceed = MutableLiveData<Boolean>()

    /**
     * The button is enabled only while the device is connected and both fields currently pass
     * validation.
     */
    val loginButtonEnabled: LiveData<Boolean> = Transformations.map(zipLiveData(connectivityBehaviour.connectivityState, isReadyToProceed)) {
        it.first && it.second
    }

    private val _emailHasError = MutableLiveData<Boolean>()
    private val _passwordHasError = MutableLiveData<Boolean>()

    private val sourceTypeLiveData = MutableLiveData<Int>()

    /**
     * Lazy, so the remote configuration value is read on first use, not when the view model is
     * built.
     */
    val forgetPasswordLink by lazy { FirebaseRemoteConfiguration.recoverPasswordLink}

    val termsLink by lazy { FirebaseRemoteConfiguration.termsAndConditionsLink }
    val privacyLink by lazy { FirebaseRemoteConfiguration.privacyPolicyLink }

    /**
     * Id of the temporary box already sent for registration, so repeated state updates do not
     * dispatch registerBox twice for the same box.
     */
    private var tempBoxId : String? = null

    /**
     * Registration error kept until yesButtonPressed consumes it.
     */
    private var currError: AppError? = null

    init {
        sourceTypeLiveData.value = sourceType
        addBehaviour(connectivityBehaviour)
    }

    // #region validation

    private fun isEmailValid(email: String): Boolean {
        return email.isNotEmpty() &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isPasswordValid(password: String): Boolean {
        // Requires at least six characters after trimming: "abcde" fails and "abcdef" passes.
        return password.isNotEmpty() &&
                password.length > 5
    }

    // #endregion

    override fun updateState(newState: NorvinoState) {
        // Registration and navigation happen only for logged-in states; the base updateState runs
        // afterwards either way.
        if(newState.isLoggedIn) {
            if(newState.boxes.hasTempBox()) {
                if(newState.boxes.tempBox?.status == Box.Status.VALID) {
                    // Registration is dispatched only for a new box id while boxes are not
                    // loading. Otherwise a global error with the voucher registration code is kept
                    // so that the yes button can send the user home.
                    if(tempBoxId != newState.boxes.tempBox?.id && !newState.boxes.isLoading) {
                        tempBoxId = newState.boxes.tempBox?.id
                        newState.boxes.tempBox?.let {
                            // 1 is the manual source screen type
                            mainStore.dispatch(BoxesActions.registerBox(it, sourceTypeLiveData.value ?: 1))
                        }
                    } else if(newState.global.error?.code == ERROR_VOUCHER_REGISTER) {
                        currError = newState.global.error
                    }
                }
            }

            // Once the temporary box is gone, a registered current box ends loading and shows the
            // success screen.
            if(!newState.boxes.hasTempBox()) {
                val box = newState.boxes.getCurrentBox()
                if (box?.status == Box.Status.REGISTERED) {
                    mainStore.dispatch(GlobalActions.LoadingEnd)
                    navigationBehaviour.postGoToScreen(ScreenEvent.GoToSuccessScreen(R.string.new_voucher_registered_success_title,
                        R.string.new_voucher_registered_success_message,
                        "BoxAddedSuccess"))
                }
            }

            // With no temporary box, no current box and nothing loading, the user goes straight to
            // the homepage.
            if(!newState.boxes.hasTempBox()
                && !newState.boxes.hasCurrentBox()
                && !newState.boxes.isLoading) {
                goToHomepage()
            }
        }
        super.updateState(newState)
    }

    /**
     * Loading is ended before navigating so the indicator does not remain on the next screen.
     */
    private fun goToHomepage() {
        mainStore.dispatch(GlobalActions.LoadingEnd)
        navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen())
    }

    fun yesButtonPressed() {
        // Acts only on the voucher registration error. Clearing it means a second press does
        // nothing.
        if(currError?.code == ERROR_VOUCHER_REGISTER) {
            goToHomepage()
            currError = null
        }
    }

    fun bindClicks(
        closeClicksThrottle: Observable<Unit>,
        loginClicksThrottle: Observable<Unit>,
        forgotPasswordClicks: Observable<Unit>,
        inputEmailText: Observable<CharSequence>,
        inputEmailFocusChanges: Observable<Boolean>,
        inputPasswordText: Observable<CharSequence>,
        inputPasswordFocusChanges: Observable<Boolean>
    ) {
        // Without this, each rebind would add duplicate subscriptions, and every click or
        // keystroke would be handled more than once.
        clickDisposables.clear()
        // The streams are mapped to the companion codes and merged before the throttle extension,
        // so one throttle applies across all three buttons.
        Observable.merge(
            closeClicksThrottle.map { LoginViewModel.CLOSE_CLICK },
            loginClicksThrottle.map { LoginViewModel.LOGIN_CLICK },
            forgotPasswordClicks.map { LoginViewModel.FORGOT_PASSWORD_CLICK }
        ).throttle()
            .subscribe({
                when(it) {
                    LoginViewModel.CLOSE_CLICK -> actionLive.postValue(CloseAction)
                    LoginViewModel.FORGOT_PASSWORD_CLICK-> navigationBehaviour.goToScreen(
                        ScreenEvent.GoToActionViewBrowser(forgetPasswordLink))
                    LoginViewModel.LOGIN_CLICK-> {
                        // If no valid credentials have been cached yet, a login click does
                        // nothing.
                        latestLoginInfo.value?.let {
                            val currentEmail = it.first
                            val currentPassword = it.second
                            TrackingManager.logLoginAttemptAction()
                            mainStore.dispatch(AuthenticationActions.authenticate(currentEmail, currentPassword))
                        }
                    }
                }
            }, { Log.v(TAG, "error in merge of closeClicksThrottle, forgotPasswordClicks, loginClicksThrottle", it) })
            .addTo(clickDisposables)

        // Each stream emits the trimmed text paired with its validity. Both pipelines below reuse
        // it.
        val textEmail = inputEmailText
            .map { it.trim().toString() }
            .map { Pair(it, isEmailValid(it)) }

        val textPassword = inputPasswordText
            .map { it.trim().toString() }
            .map { Pair(it, isPasswordValid(it)) }

        // Shows an error only when the field has lost focus and is invalid. For example, unfocused
        // with "a@b" gives true, while focused gives false. combineLatest waits until both streams
        // have emitted.
        Observable.combineLatest(
            inputEmailFocusChanges,
            textEmail,
            BiFunction { focus: Boolean, email: Pair<String, Boolean> -> !focus && !email.second }
        ).subscribe({ hasFocusError ->
            _emailHasError.value = hasFocusError
        }, {
            Log.v(TAG, "error in email", it)
        }).addTo(clickDisposables)

        Observable.combineLatest(
            inputPasswordFocusChanges,
            textPassword,
            BiFunction { focus: Boolean, password: Pair<String, Boolean> -> !focus && !password.second }
        ).subscribe({ hasFocusError ->
            _passwordHasError.value = hasFocusError
        }, {
            Log.v(TAG, "error in password", it)
        }).addTo(clickDisposables)

        // isReadyToProceed is updated on every combination. Only combinations where both fields
        // are valid pass the filter and update latestLoginInfo.
        Observable.combineLatest(
            textEmail,
            textPassword,
            BiFunction { email: Pair<String, Boolean>,
                         password: Pair<String, Boolean> ->
                val emailText = email.first
                val emailValid = email.second
                val passwordText = password.first
                val passwordValid = password.second
                val isOkay = emailValid && passwordValid
                isReadyToProceed.value = isOkay

                Triple(emailText, passwordText, isOkay)
            })
            .filter { it.third }
            .map {
                // postValue queues the update onto the main thread.
                latestLoginInfo.postValue(Pair(it.first,it.second))
            }
            .subscribe()
            .addTo(clickDisposables)

    }

    /**
     * Read-only view of the email error flag; getPasswordHasError does the same for the password.
     */
    fun getEmailHasError(): LiveData<Boolean> = _emailHasError

    fun getPasswordHasError(): LiveData<Boolean> = _passwordHasError

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * Codes tag the merged click streams so one subscriber can tell the buttons apart.
     */
    companion object {
        const val CLOSE_CLICK = 1
        const val LOGIN_CLICK = 2
        const val FORGOT_PASSWORD_CLICK = 3
        private const val TAG = "LoginViewModel"
        /**
         * Compared against the code of the store's global error.
         */
        private const val ERROR_VOUCHER_REGISTER = "VR002"
    }

    /**
     * Both overrides are empty, so nothing here is written to or read from the Bundle.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }
}
