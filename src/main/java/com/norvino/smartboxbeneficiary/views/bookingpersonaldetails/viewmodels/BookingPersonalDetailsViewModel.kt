/*
 * Backs a booking form for a guest's personal details. The view passes Rx streams to the bind
 * methods, and each stream posts its values into private LiveData fields. Those fields produce
 * per-field error resource ids and a combined isFormValid flag that also depends on connectivity.
 * Store updates arrive through updateState and refresh the current box. On continue,
 * getUpdatedCurrentActivityBooking reads the latest field values into a copy of the booking before
 * navigating or dispatching; every subscription is added to disposables.
 */
package com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.viewmodels

import android.app.Application
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logBookingPersonalDetailsSubmitted
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * fullActivityId supplies the ids used for tracking, navigation and the store dispatch.
 * currentActivityBooking is used only when the store's current box carries no booking.
 */
class BookingPersonalDetailsViewModel(application: Application,
                                      val fullActivityId: FullActivityId,
                                      val currentActivityBooking: CurrentActivityBooking
) : BaseNorvinoBehaviourViewModel(application) {
    companion object {
        private const val TAG = "BookingPersonalDetailsViewModel"
        /**
         * Bundle key under which the checkbox state survives recreation.
         */
        const val CHECKBOX_STATE = "BookingPersonalDetailsViewModel.CHECKBOX_STATE"
        /**
         * Tags that let one merged click stream in bindButtonClick tell its two buttons apart; the
         * values only need to differ.
         */
        const val CONTINUE_CLICK = 1
        const val CANCELLATION_CLICK = 2
    }

    /**
     * Filled only from updateState and read by dataToDisplay and getUpdatedCurrentActivityBooking.
     */
    private val currentBoxLive = MutableLiveData<Box?>()
    private val firstNameLive = MutableLiveData<String>()
    private val lastNameLive = MutableLiveData<String>()
    private val emailLive = MutableLiveData<String>()
    private val phoneLive = MutableLiveData<String>()
    /**
     * Set only through updateCountryCode; it is copied into UserInfo but takes no part in
     * validation.
     */
    private val countryCodeLive = MutableLiveData<String>()
    private val specialRequestLive = MutableLiveData<String>()
    private val checkboxCheckLive = MutableLiveData<Boolean>()

    /**
     * Each holds a string resource id to show under its field, or null for no error.
     */
    val firstNameInputError = MutableLiveData<Int?>()
    val lastNameInputError = MutableLiveData<Int?>()
    val emailInputError = MutableLiveData<Int?>()
    val phoneInputError = MutableLiveData<Int?>()

    /**
     * Form validity needs only a non-empty name, while bindFirstName and bindLastName check
     * isNotBlank for the error text, so "  " counts here but still shows mandatory_field.
     */
    private val isFirstNameValid = Transformations.map(firstNameLive) { it.isNotEmpty() }
    private val isLastNameValid = Transformations.map(lastNameLive) { it.isNotEmpty() }
    private val isEmailValid = Transformations.map(emailLive) { isEmailValid(it) }
    /**
     * Not derived from phoneLive; the view reports phone validity through updatePhoneValidity.
     */
    private val isPhoneValid = MutableLiveData<Boolean>()

    private val connectivityBehaviour = ConnectivityBehaviour()

    /**
     * True only when all six inputs are true, so no connectivity or an unticked checkbox keeps the
     * form invalid even with every field correct.
     */
    val isFormValid: LiveData<Boolean> = Transformations.map(zipLiveData(
            isFirstNameValid,
            isLastNameValid,
            isEmailValid,
            isPhoneValid,
            checkboxCheckLive,
            connectivityBehaviour.connectivityState
    )) { it.first && it.second && it.third && it.fourth && it.fifth && it.sixth }

    /**
     * The empty check short-circuits before the regex runs.
     */
    private fun isEmailValid(email: String): Boolean =
            email.isNotEmpty() &&
            Patterns.EMAIL_ADDRESS.matcher(email).matches()

    // Falls back to the authenticated user's email when the booking has none
    private val dataToDisplay: LiveData<Pair<CurrentActivityBooking?, String>> = Transformations.map(currentBoxLive.distinctUntilChanged()) {
        val currentActivityBooking = it?.currentActivityBooking
        val email = currentActivityBooking?.userInfo?.email ?: currentState?.authentication?.email ?: ""
        Log.d(TAG, "dataToDisplay userInfo($currentActivityBooking) email($email)")
        Pair(currentActivityBooking, email)
    }

    init {
        // Registered with the base class; its connectivityState is the sixth input to isFormValid.
        addBehaviour(connectivityBehaviour)
    }

    override fun updateState(newState: NorvinoState) {
        Log.v(TAG, "updateState")
        // The base state is updated first, then the box. postValue applies later on the main
        // thread, so currentBoxLive.value may still hold the old box just after this call.
        super.updateState(newState)
        updateCurrentBox(newState)
    }

    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.getCurrentBox()
        Log.d(TAG, "updateCurrentBox($currentBox)")
        currentBoxLive.postValue(currentBox)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "restoreInstanceState")

        // A null bundle sets the value to null rather than false; a bundle without the key gives
        // false. setValue requires the main thread.
        checkboxCheckLive.value = savedInstanceState?.getBoolean(CHECKBOX_STATE, false)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "saveInstanceState")

        // Null is saved as false.
        savedInstanceState?.putBoolean(CHECKBOX_STATE, checkboxCheckLive.value == true)
    }


    fun bindEmail(observable: Observable<String>,
                  focusChanges: Observable<Boolean>) {
        // Every keystroke is posted, valid or not, so getUpdatedCurrentActivityBooking sees the
        // raw text.
        observable.subscribe {
            emailLive.postValue(it)
        }.addTo(disposables)

        // The error is shown only once the field has lost focus with an invalid value
        Observable.combineLatest(
                focusChanges,
                observable.map { isEmailValid(it) },
                BiFunction<Boolean, Boolean, Boolean> { isFocused, isEmailValid -> !isFocused && !isEmailValid }
        ).subscribe(
                {
                    // Example: while the field has focus the result is null; once unfocused with
                    // "abc" the error appears. setValue means these streams must emit on the main
                    // thread.
                    emailInputError.value = if(it) R.string.validation_enter_valid_email else null
                },
                { Log.v(TAG, "error in lastName", it) }
        ).addTo(disposables)
    }

    fun bindPhone(phoneChangesObservable: Observable<String>,
                  focusChangesObservable: Observable<Boolean>) {
        // The raw value is stored right away, but the error is recomputed only after one second
        // without a new value. debounce emits on RxJava's computation scheduler, which is why
        // updatePhoneInputError posts rather than sets.
        phoneChangesObservable
                .doOnNext {
                    phoneLive.postValue(it)
                }
                .debounce(1, TimeUnit.SECONDS)
                .subscribe {
                    updatePhoneInputError()
                }.addTo(disposables)

        // Any focus change, gained or lost, recomputes the error at once from the latest stored
        // values.
        focusChangesObservable.subscribe {
            updatePhoneInputError()
        }.addTo(disposables)
    }

    fun bindFirstName(observable: Observable<String>,
                      focusChanges: Observable<Boolean>) {
        observable.subscribe {
            firstNameLive.postValue(it)
        }.addTo(disposables)

        // Same focus rule as bindEmail, with a blank name as the only failure.
        Observable.combineLatest(
                focusChanges,
                observable.map { it.isNotBlank() },
            BiFunction<Boolean, Boolean, Boolean> { isFocused, isFirstNameValid -> !isFocused && !isFirstNameValid }
        ).subscribe(
                {
                    firstNameInputError.value = if(it) R.string.mandatory_field else null
                },
                { Log.v(TAG, "error in firstName", it) }
        ).addTo(disposables)
    }

    fun bindLastName(observable: Observable<String>,
                     focusChanges: Observable<Boolean>) {
        observable.subscribe {
            lastNameLive.postValue(it)
        }.addTo(disposables)

        Observable.combineLatest(
            focusChanges,
                observable.map { it.isNotBlank() },
            BiFunction<Boolean, Boolean, Boolean> { isFocused, isLastNameValid -> !isFocused && !isLastNameValid }
        ).subscribe(
                {
                    lastNameInputError.value = if(it) R.string.mandatory_field else null
                },
                { Log.v(TAG, "error in lastName", it) }
        ).addTo(disposables)
    }


    fun bindButtonClick(cancellationPolicyClick: Observable<Unit>,
                        continueButton: Observable<Unit>) {
        // Both click streams become one subscription, so one error handler covers both.
        Observable.merge(
            continueButton.map { CONTINUE_CLICK },
            cancellationPolicyClick.map { CANCELLATION_CLICK }
        ).subscribe(
                {
                    when(it)  {
                        CONTINUE_CLICK -> {
                            // Tracking needs the availability entry for the selected date; if the
                            // map has no entry, nothing is logged, but navigation below still
                            // happens.
                            multipleLet(currentActivityBooking.selectedDate, currentActivityBooking.bookingAvailability) { selectedDate, bookingAvailability ->
                                bookingAvailability[selectedDate]?.let {
                                    TrackingManager.logBookingPersonalDetailsSubmitted(
                                            fullActivityId.productId,
                                            fullActivityId.activityId,
                                            it,
                                            selectedDate
                                    )
                                }
                            }
                            // The booking passed on is rebuilt from the field values current at
                            // click time.
                            navigationBehaviour.goToScreen(ScreenEvent.GoToBookingReview(fullActivityId, getUpdatedCurrentActivityBooking()))
                        }
                        CANCELLATION_CLICK -> {
                            navigationBehaviour.goToScreen(ScreenEvent.GoToCancellationPolicyScreen)
                        }
                    }
                },
                { Log.v(TAG, "There was an error in merge", it) }
        ).addTo(disposables)
    }

    fun bindSpecialRequest(specialRequestObservable: Observable<String>) {
        specialRequestObservable.subscribe(
                  {specialRequestLive.postValue(it)},
                  {Log.e(TAG, "error in bindSpecialRequest", it)}
        ).addTo(disposables)
    }


    fun bindCheckboxCheck(checkboxCheckObservable: Observable<Boolean>) {
        checkboxCheckObservable.subscribe(
                { checkboxCheckLive.postValue(it) },
                { Log.e(TAG, "error in bindCheckboxCheck",it) }
        ).addTo(disposables)
    }

    /**
     * The view calls this with its own phone check. The result feeds both isFormValid and
     * updatePhoneInputError.
     */
    fun updatePhoneValidity(isValid : Boolean) {
        isPhoneValid.postValue(isValid)
    }

    // An empty phone number shows no error; a non-empty one must be reported valid
    private fun updatePhoneInputError() {
        Log.d(TAG, "updatePhoneInputError phoneLive(${phoneLive.value})")
        // Example: "" gives null; "123" with isPhoneValid false or still unset gives the error;
        // with true it gives null.
        phoneInputError.postValue(
                if(phoneLive.value != null &&
                        phoneLive.value!!.isNotEmpty() &&
                        isPhoneValid.value != true
                )
                    R.string.validation_enter_valid_phone_number
                 else null
        )
    }

    /**
     * Read-only views of the private mutable state.
     */
    fun getCurrentBoxLive(): LiveData<Box?> = currentBoxLive
    val dataToDisplayLive: LiveData<Pair<CurrentActivityBooking?, String>>
        get() = dataToDisplay
    val checkboxLive: LiveData<Boolean>
        get() = checkboxCheckLive

    fun saveCurrentActivityBooking() {
        Log.d(TAG, "saveCurrentActivityBooking")
        // Stores the edited booking under the box id so that a later store update through
        // updateState reflects it.
        mainStore.dispatch(BoxesActions.SaveCurrentActivityBooking(fullActivityId.boxId, getUpdatedCurrentActivityBooking()))
    }
    internal fun getUpdatedCurrentActivityBooking(): CurrentActivityBooking {
        Log.d(TAG, "getUpdatedCurrentActivityBooking")
        // The store's booking is preferred, so the latest date and availability from state win
        // over the constructor copy.
        val currentActivityBooking = currentBoxLive.value?.currentActivityBooking ?: currentActivityBooking

        // Values come straight from the LiveData fields, untrimmed. A field that was never bound
        // stays null.
        val userInfo = UserInfo(firstNameLive.value, lastNameLive.value,
                emailLive.value, countryCodeLive.value, phoneLive.value)
        // copy keeps every other booking field and replaces only the user info and special
        // request.
        val updatedCurrentActivityBooking = currentActivityBooking.copy(
                userInfo = userInfo,
                additionalRequirements = specialRequestLive.value
        )

        Log.d(TAG, "getUpdatedCurrentActivityBooking userInfo($userInfo) currentActivityBooking($updatedCurrentActivityBooking)")
        return updatedCurrentActivityBooking
    }

    fun updateCountryCode(ccp : String) {
        // setValue, so callers must be on the main thread.
        countryCodeLive.value = ccp
    }

    fun backPressed() {
        // Delegates to the base class's back navigation.
        goBackOneScreen()
    }
}
