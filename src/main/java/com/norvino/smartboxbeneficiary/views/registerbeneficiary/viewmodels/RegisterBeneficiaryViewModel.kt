/*
 * Runs a beneficiary sign-up form: the view hands in Rx streams of clicks, text and focus changes,
 * and these are checked and combined into LiveData flags for field errors and for the
 * create-account button, plus the last fully valid email, password and newsletter choice. A
 * create-account click sends that choice to the global store as a registration action. Store
 * updates come back through updateState into LiveData for the temp box, the login status and the
 * error. registerBoxLive zips box and login status to register the box once logged in, then shows
 * a success screen once the box is registered; it only runs while statusBoxLive is observed.
 */
package com.norvino.smartboxbeneficiary.views.registerbeneficiary.viewmodels

import android.app.Application
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.asString
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.registeredBoxOrTemp
import com.norvino.smartboxbeneficiary.extensions.logNewAccountAttemptAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.toLowerCase
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.AuthenticationState
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.addTo

class RegisterBeneficiaryViewModel(application: Application, sourceType: Int) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "RegisterBeneficiaryViewModel"
        const val ERROR_VOUCHER_REGISTER = "VR002"

        const val CLOSE_CLICK = 1
        const val CREATE_ACCOUNT_CLICK = 2
    }

    /**
     * Holds email, password and newsletter, written only when all three checks pass; until then a
     * create-account click does nothing, and if a field later turns invalid the last valid triple
     * stays while the button is disabled.
     */
    private val currentValues = MutableLiveData<Triple<String, String, Boolean>>()

    private val currentTempBoxLive = MutableLiveData<Box>()
    private val currentLoginStateLive = MutableLiveData<AuthenticationState.Status>()
    private val errorStatusLive = MutableLiveData<AppError>()

    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Also added to the base disposables so these subscriptions end with the view model, yet kept
     * apart so bindClicks can drop its own subscriptions without touching the others.
     */
    private val clickDisposables = CompositeDisposable().also { disposables.add(it) }

    private val isReadyToProceed = MutableLiveData<Boolean>()

    /**
     * True only when connected and the form is ready, e.g. connected true and ready false gives
     * false.
     */
    private val createAccountEnabledLive: LiveData<Boolean> = Transformations.map(zipLiveData(connectivityBehaviour.connectivityState, isReadyToProceed)) { (isConnected, isReady) ->
        isConnected && isReady
    }

    /**
     * Each flag is true only when its field has lost focus and its content fails its check.
     */
    private val emailHasError = MutableLiveData<Boolean>()
    private val confirmationEmailHasError = MutableLiveData<Boolean>()
    private val passwordHasError = MutableLiveData<Boolean>()

    /**
     * Box updates are compared by status only, and login status by value, so a store update that
     * changes neither does not repeat the registration dispatch or the navigation.
     */
    private val registerBoxLive: LiveData<Unit> = Transformations.map(zipLiveData(currentTempBoxLive.distinctUntilChanged { it?.status },
            currentLoginStateLive.distinctUntilChanged())) {
        it?.let { (tempBox, authState) ->
            if (tempBox.status == Box.Status.VALID && authState == AuthenticationState.Status.LOGGED_IN) {
                // sourceTypeLiveData is declared below, but this lambda only runs when observed,
                // after init has set it; if it were still null, no registration would be
                // dispatched.
                sourceTypeLiveData.value?.let {
                    mainStore.dispatch(
                            BoxesActions.registerBox(tempBox, it)
                    )
                }
            } else if (tempBox.status == Box.Status.REGISTERED) {
                // Loading is ended before moving to the success screen.
                mainStore.dispatch(GlobalActions.LoadingEnd)
                navigationBehaviour.goToScreen(ScreenEvent.GoToSuccessScreen(
                        R.string.new_account_created_success_title,
                        R.string.new_account_created_success_message,
                        "AccountCreatedSuccess"
                ))
            }
            // Unit is returned on both branches and when neither case applies, so observers get a
            // value for each zipped update.
            Unit
        }
    }

    private val sourceTypeLiveData = MutableLiveData<Int>()

    init {
        addBehaviour(connectivityBehaviour)

        // Kept in LiveData so the registerBoxLive lambda reads it when it runs.
        sourceTypeLiveData.value = sourceType
    }

    fun bindClicks(closeClick: Observable<Unit>,
                   createAccountClick: Observable<Unit>,

                   emailTextChanged: Observable<CharSequence>,
                   emailFocusChanged: Observable<Boolean>,

                   confirmEmailTextChanged: Observable<CharSequence>,
                   confirmEmailFocusChanged: Observable<Boolean>,

                   passwordTextChanged: Observable<CharSequence>,
                   passwordFocusChanged: Observable<Boolean>,

                   newsletterCheckedChanged: Observable<Boolean>) {
        // Drops subscriptions from any earlier call, so binding again does not stack handlers.
        clickDisposables.clear()

        //region Close / Create account click
        Observable.merge(
                closeClick.map { CLOSE_CLICK },
                createAccountClick.map { CREATE_ACCOUNT_CLICK }
        ).throttle().subscribe({
            // Both clicks are mapped to ints and merged so a single throttle covers them together.
            when (it) {
                CLOSE_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
                // currentValues is null until the form has been valid at least once; nothing is
                // sent before that.
                CREATE_ACCOUNT_CLICK -> currentValues.value?.let { (email, password, newsletter) ->

                    TrackingManager.logNewAccountAttemptAction()

                    mainStore.dispatch(
                            AuthenticationActions.registerBeneficiary(email, password, newsletter)
                    )
                }
                else -> {
                    // Cannot be reached from the merge above, which only maps to the two known
                    // ints.
                    Log.v(TAG, "Unknown event in merge close and create account")
                }
            }

        }, {
            Log.v(TAG, "There was an error in closeClick", it)
        }).addTo(clickDisposables)
        //endregion

        //Valid email check
        val emailTextValidation = emailTextChanged.asString().toLowerCase().map { it to isEmailValid(it) }
        // Has no check of its own; it only counts through the match with the email.
        val emailConfirmationTextValidation = confirmEmailTextChanged.asString().toLowerCase()
        // Not lowercased, so letter case in the password is kept.
        val passwordTextValidation = passwordTextChanged.asString().map { it to isPasswordValid(it) }
        //Emails are equals validation
        val emailsValidation = Observable.combineLatest(emailTextValidation, emailConfirmationTextValidation,
                BiFunction<Pair<String, Boolean>, String, Pair<String, Boolean>> { (email, _), emailConfirmation ->
                    (email to areEmailsEquals(email, emailConfirmation))
                })

        //region All fields are valid
        Observable.combineLatest(
                emailTextValidation,
                emailsValidation,
                passwordTextValidation,
                newsletterCheckedChanged,
                Function4<Pair<String, Boolean>, Pair<String, Boolean>, Pair<String, Boolean>, Boolean,
                        Quadruple<Pair<String, Boolean>, Pair<String, Boolean>, Pair<String, Boolean>, Boolean>> { emailValidation, emailsValidation, passwordValidation, newsletterValidation ->
                    Quadruple(emailValidation, emailsValidation, passwordValidation, newsletterValidation)
                }).map {
            // The newsletter value plays no part in readiness; e.g. valid email, matching
            // confirmation and password "abc" give false.
            val (emailValidation, emailsValidation, passwordValidation) = it
            // Updated before the filter, so the button is disabled again as soon as any field
            // turns invalid.
            isReadyToProceed.value = emailValidation.second && emailsValidation.second && passwordValidation.second
            it
        }.filter { (emailValidation, emailsValidation, passwordValidation) ->
            emailValidation.second && emailsValidation.second && passwordValidation.second
        }.subscribe({ (emailValidation, _, passwordValidation, newsletter) ->
            currentValues.postValue(Triple(emailValidation.first, passwordValidation.first, newsletter))
        }, {
            Log.v(TAG, "There was an error in combine email, password and newsletter", it)
        }).addTo(clickDisposables)
        //endregion All fields are valid

        //region Fields validate
        Observable.combineLatest(emailFocusChanged, emailTextValidation,
                BiFunction<Boolean, Pair<String, Boolean>, Boolean> { focus, (_, isValid) -> (!focus && !isValid) }).subscribe({
            // While the field has focus this is always false, so the error only shows after
            // leaving an invalid field, e.g. focus false and "a@b" not matching the pattern gives
            // true.
            emailHasError.value = it
        }, {
            Log.v(TAG, "error in email", it)
        }).addTo(clickDisposables)

        // Uses the match result, so the confirmation field errors when it differs from the email,
        // not when it is malformed.
        Observable.combineLatest(confirmEmailFocusChanged, emailsValidation,
                BiFunction<Boolean, Pair<String, Boolean>, Boolean> { focus, (_, isValid) -> (!focus && !isValid) }).subscribe({
            confirmationEmailHasError.value = it
        }, {
            Log.v(TAG, "error in email", it)
        }).addTo(clickDisposables)

        Observable.combineLatest(passwordFocusChanged, passwordTextValidation,
                BiFunction<Boolean, Pair<String, Boolean>, Boolean> { focus, (_, isValid) -> (!focus && !isValid) }).subscribe({
            passwordHasError.value = it
        }, {
            Log.v(TAG, "error in email", it)
        }).addTo(clickDisposables)
        //endregion Fields validate

    }

    /**
     * The box and login state are posted before the error, then the base class handles the rest.
     */
    override fun updateState(newState: NorvinoState) {
        updateCurrentBox(newState)
        updateLoggedState(newState)

        updateErrorStatus(newState)

        super.updateState(newState)
    }

    private fun updateErrorStatus(newState: NorvinoState) {
        newState.global.error?.let {
            // Only this code is surfaced here; any other global error is ignored by this screen.
            if (it.code == ERROR_VOUCHER_REGISTER) {
                errorStatusLive.postValue(it)
            }
        }
    }

    private fun updateCurrentBox(newState: NorvinoState) {
        val tempBox = newState.registeredBoxOrTemp
        // Posted rather than set, so store updates can arrive off the main thread.
        currentTempBoxLive.postValue(tempBox)
    }

    private fun updateLoggedState(newState: NorvinoState) {
        currentLoginStateLive.postValue(newState.authentication.status)
    }

    /**
     * Acts only when the pending error is the voucher registration one: it starts loading, goes to
     * the homepage and clears the error so a second tap does nothing.
     */
    fun yesButtonClicked() {
        errorStatusLive.let {
            it.value?.let {
                if (it.code == ERROR_VOUCHER_REGISTER) {
                    mainStore.dispatch(GlobalActions.LoadingStart)

                    navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen())

                    errorStatusLive.postValue(null)
                }
            }
        }

    }

    private fun areEmailsEquals(email: String, confirmEmail: String): Boolean {
        return email.equals(confirmEmail, true)
    }

    private fun isEmailValid(email: String): Boolean {
        // The empty string fails before the pattern is tried.
        return email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isPasswordValid(password: String): Boolean {
        // Needs at least six characters: "12345" fails and "123456" passes.
        return password.isNotEmpty() && password.length > 5
    }

    val accountCreatedEnabled: LiveData<Boolean>
        get() = this.createAccountEnabledLive

    val emailError: LiveData<Boolean>
        get() = this.emailHasError

    val confirmationError: LiveData<Boolean>
        get() = this.confirmationEmailHasError

    val passwordError: LiveData<Boolean>
        get() = this.passwordHasError

    val statusBoxLive: LiveData<Unit>
        get() = this.registerBoxLive

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * Nothing is saved; field values come back only through the bound view streams.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        //no-op
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        //no-op
    }
}
