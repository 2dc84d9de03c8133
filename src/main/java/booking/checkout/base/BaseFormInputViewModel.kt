/*
 * Collects the checkout contact form from Rx observables supplied by the view: first and last
 * name, email, phone, country code, special request and the terms checkbox. Each value is mirrored
 * into LiveData, and error visibility is worked out per field. Per-field validity is held in
 * StateFlows that are combined into one form-valid flow. Initial display data comes from the
 * booking repository's checkout details, and getUpdatedActivityBooking copies the current field
 * values back into that data. The bind methods must have delivered names, email, phone and country
 * code before getUpdatedActivityBooking is called.
 */
package booking.checkout.base

import org.koin.android.ext.android.getKoin
import org.koin.mp.KoinPlatformTools
import app.checkout2.ActivityListing
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jm.ActivatableBehaviour
import checkout.CheckoutRepository
import app.checkout2.CheckoutDetailsData
import app.checkout2.FormData
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.models.authentication.toLegacy
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import com.norvino.smartboxbeneficiary.system.LanguageManager
import kx.Price2 as Price
import repository.BookingCheckoutRepository as BookingRepository
import state.ScreenState
import validation.EmailValidation
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

/**
 * Base ViewModel for the basic checkout UI behaviour, such as the terms and conditions checkbox
 */
open class BaseFormInputViewModel(application: Application) : BehaviourViewModel(application) {

    // Dependencies are looked up lazily from the application's root dependency scope
    private val localeProvider: LanguageManager by getApplication<Application>().let { app ->
        val scope = app.getKoin()
        // The application's Koin scope is captured when the ViewModel is built, but the actual
        // lookup runs only on the first read of the property.
        lazy<LanguageManager>(KoinPlatformTools.defaultLazyMode()) { scope.get(LanguageManager::class, null, null) }
    }
    protected val bookingRepository: BookingRepository by getApplication<Application>().let { app ->
        val scope = app.getKoin()
        lazy<BookingRepository>(KoinPlatformTools.defaultLazyMode()) { scope.get(BookingRepository::class, null, null) }
    }
    private val checkoutRepository: CheckoutRepository by getApplication<Application>().let { app ->
        val scope = app.getKoin()
        lazy<CheckoutRepository>(KoinPlatformTools.defaultLazyMode()) { scope.get(CheckoutRepository::class, null, null) }
    }

    private val boxState: MutableLiveData<Box> = MutableLiveData()

    /**
     * The latest raw text of each field. It is written with postValue, so a read straight after an
     * emission can still return the previous text.
     */
    private val firstNameLive = MutableLiveData<String>()
    private val lastNameLive = MutableLiveData<String>()
    private val emailLive = MutableLiveData<String>()
    private val phoneLive = MutableLiveData<String>()
    private val ccpLive = MutableLiveData<String>()
    private val specialRequestLive = MutableLiveData<String>()

    /**
     * Each flag is true only while its error message should be shown.
     */
    private val firstNameErrorVisible = MutableLiveData<Boolean>()
    private val lastNameErrorVisible = MutableLiveData<Boolean>()
    private val emailErrorVisible = MutableLiveData<Boolean>()
    private val phoneErrorVisible = MutableLiveData<Boolean>()

    /**
     * Every flag starts false, so the combined form flow reports invalid until each field, and the
     * terms checkbox, has emitted a passing value.
     */
    private val firstNameValid = MutableStateFlow(false)
    private val lastNameValid = MutableStateFlow(false)
    private val emailValid = MutableStateFlow(false)
    private val phoneValid = MutableStateFlow(false)
    private val termsAccepted = MutableStateFlow(false)

    // Observe changes to the checkbox state
    private val checkboxStateLive = MutableLiveData<Boolean>()

    private val emailValidator = ActivatableBehaviour()

    // essentially a pass through to the BookingRepository
    private val formStateLive = MutableLiveData<ActivityListing.SelectedActivity?>()
    /**
     * Holds user info, additional requirements (an empty string when null) and total price. It is
     * set once in init and holds null when the repository has no checkout details.
     */
    private val userInfoLive: MutableLiveData<Triple<FormData, String, Price>?>
    private val formValidFlow: Flow<Boolean>

    /**
     * The first read of bookingRepository here triggers its lazy lookup.
     */
    init {
        userInfoLive = MutableLiveData(
            bookingRepository.checkoutDetailsData?.let { activityBooking ->
                Triple(activityBooking.userInfo, activityBooking.additionalRequirements.orEmpty(), activityBooking.totalPrice)
                    .also {
                        Logger.debug("BaseFormInputViewModel", "dataToDisplay userInfo($activityBooking) email(${activityBooking.userInfo.email})")
                    }
            }
        )

        // Yields true only when all five flags are true. For example, true, true, true, false,
        // true gives false because the phone is not yet valid.
        formValidFlow = combine(
            firstNameValid,
            lastNameValid,
            emailValid,
            phoneValid,
            termsAccepted
        ) { first, last, email, phone, terms ->
            first && last && email && phone && terms
        }

        addBehaviour(emailValidator)
        // Uses postValue, so observers receive the selected activity on the main thread after
        // construction completes.
        formStateLive.postValue(bookingRepository.checkoutDetailsData?.detailedActivity)
    }

    fun getLocale(): Locale {
        // Falls back to the device default locale when no locale has been selected.
        return localeProvider.selectedLocale ?: Locale.getDefault()
    }

    fun getUserInfoLive(): LiveData<Triple<FormData, String, Price>?> {
        return userInfoLive
    }

    fun getEmailErrorVisibleLive(): LiveData<Boolean> = emailErrorVisible
    fun getFirstNameErrorLive(): LiveData<Boolean> = firstNameErrorVisible

    fun getFormValidFlow(): Flow<Boolean> = formValidFlow

    fun getLastNameErrorVisibleLive(): LiveData<Boolean> = lastNameErrorVisible
    fun getPhoneErrorVisibleLive(): LiveData<Boolean> = phoneErrorVisible

    protected fun getUpdatedActivityBooking(): CheckoutDetailsData? {
        // Returns null when there are no checkout details. Otherwise the `!!` reads throw if
        // names, email, country code or phone never received a value. The special request may stay
        // null.
        return bookingRepository.checkoutDetailsData?.let { activityBooking ->
            val userInfo = activityBooking.userInfo.copy(
                firstName = firstNameLive.value!!,
                lastName = lastNameLive.value!!,
                email = emailLive.value!!,
                countryCode = ccpLive.value!!,
                phone = phoneLive.value!!
            )
            val currentActivityBooking1 = activityBooking.copy(
                userInfo = userInfo,
                additionalRequirements = specialRequestLive.value
            )

            Logger.debug(
                "BaseFormInputViewModel",
                "getUpdatedCurrentActivityBooking userInfo($userInfo) currentActivityBooking($currentActivityBooking1)"
            )
            currentActivityBooking1
        }
    }

    /**
     * Returns null when the repository has no checkout details.
     */
    fun isBookingEditable(): Boolean? =  bookingRepository.checkoutDetailsData?.isFreeOfCharge()

    fun saveUserInfo(c: FormData?) {
        viewModelScope.launch {

            if(c != null) {
                // Credentials are stored only when the form data is non-null and the fetched
                // profile has a password; otherwise nothing is written. The work runs in
                // viewModelScope, so it is cancelled when the ViewModel is cleared.
                checkoutRepository.getUserProfile()?.password?.let { password ->
                    storeUserCredentials(
                        FullUserInfo(
                            FullUserInfo.toLegacy(c), AuthenticationInfo.getLocalAuthenticationInfo().copy(password = password)
                        )
                    )
                }
            }
        }
    }

    /**
     * Sets the selected country code
     */
    fun setCcp(ccp: String) {
        ccpLive.value = ccp
    }

    fun updatePhoneValidity(valid: Boolean) {
        // The phone's validity comes only from this call, not from the phone text, so the view
        // must report it.
        viewModelScope.launch {
            phoneValid.emit(valid)
        }
    }

    fun bindEmail2(observable: Observable<String>, focusChanges: Observable<Boolean>) {
        // The same source is also subscribed through map inside combineLatest below, giving it two
        // subscriptions.
        observable.subscribe { text ->
            emailLive.postValue(text)
            viewModelScope.launch {
                emailValid.emit(EmailValidation.isValid(text))
            }
        }.addTo(disposables)

        // combineLatest emits only once both focus and text have emitted at least once. The error
        // shows only when the field is not focused and the text is invalid; for example, leaving
        // the field with "abc" gives true.
        val errorObservable = Observable.combineLatest<Boolean, Boolean, Boolean>(
            focusChanges,
            observable.map { EmailValidation.isValid(it) },
            { inFocus, textValid -> !inFocus && !textValid }
        )

        // Uses setValue, so errorObservable must emit on the main thread.
        errorObservable.subscribe({ emailErrorVisible.value = it }, {
            Logger.error("BaseFormInputViewModel", "error in lastName", it)
        }).addTo(disposables)
    }

    fun bindFirstName2(
        observable: Observable<String>,
        focusChanges: Observable<Boolean>
    ) {
        // The form flag counts any non-empty text as valid.
        observable.subscribe { text ->
            firstNameLive.postValue(text)
            viewModelScope.launch {
                firstNameValid.emit(text.isNotEmpty())
            }
        }.addTo(disposables)

        // The error rule is that blank text shows an error once focus leaves the field, for
        // example "  " after losing focus.
        val errorObservable = Observable.combineLatest<Boolean, Boolean, Boolean>(
            focusChanges,
            observable.map { name -> name.isNotBlank() },
            { inFocus, textValid -> !inFocus && !textValid }
        )

        errorObservable.subscribe({ firstNameErrorVisible.value = it }, {
            Logger.error("BaseFormInputViewModel", "error in firstName", it)
        }).addTo(disposables)
    }

    fun bindLastName2(observable: Observable<String>, focusChanges: Observable<Boolean>) {

        // The form flag counts any non-empty text as valid.
        observable.subscribe { text ->
            lastNameLive.postValue(text)
            viewModelScope.launch {
                lastNameValid.emit(text.isNotEmpty())
            }
        }.addTo(disposables)

        // Same focus-and-blank rule as the first name: blank text shows an error only while the
        // field is unfocused.
        val errorObservable = Observable.combineLatest<Boolean, Boolean, Boolean>(
            focusChanges,
            observable.map { name -> name.isNotBlank() },
            { inFocus, textValid -> !inFocus && !textValid }
        )

        errorObservable.subscribe({ lastNameErrorVisible.value = it }, {
            Logger.error("BaseFormInputViewModel", "error in lastName", it)
        }).addTo(disposables)
    }

    fun bindPhone2(
        phoneChangesObservable: Observable<String>,
        focusChangesObservable: Observable<Boolean>
    ) {
        // The text is mirrored on every change. The error check waits until no change has arrived
        // for one second, so typing does not flash the error.
        phoneChangesObservable
            .doOnNext { text ->
                phoneLive.postValue(text)
            }.debounce(1, TimeUnit.SECONDS)
            .subscribe {
                updatePhoneInputError()
            }.addTo(disposables)

        // The error check runs again on every focus change, whether focus was gained or lost.
        focusChangesObservable
            .subscribe { focus ->
                updatePhoneInputError()
            }.addTo(disposables)
    }

    /**
     * Reads phoneLive, which may lag the latest keystroke because it is written with postValue.
     */
    private fun updatePhoneInputError() {
        Logger.debug("BaseFormInputViewModel","updatePhoneInputError phoneLive(${phoneLive.value})")
        phoneErrorVisible.postValue(
            !phoneLive.value.isNullOrEmpty() && phoneValid.value != true
        )
    }

    fun bindSpecialRequest2(specialRequestObservable: Observable<String>) {
        // Failures in the stream are only logged at warning level; the last posted request is
        // kept.
        specialRequestObservable.subscribe(
            {
                specialRequestLive.postValue(it)
            }, {
                Logger.warn("BaseFormInputViewModel","error in bindSpecialRequest", it)
            }
        ).addTo(disposables)
    }

    fun bindTermsAndConditions(termsAndConditionsObservable: Observable<Boolean>) {
        termsAndConditionsObservable.subscribe(
            { hasTickedCheckbox ->
                checkboxStateLive.postValue(hasTickedCheckbox)
                viewModelScope.launch {
                    termsAccepted.emit(hasTickedCheckbox)
                }
            }, {
                Logger.warn("BaseFormInputViewModel","error in bindTermsAndConditions", it)
            }
        ).addTo(disposables)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Logger.info("BaseFormInputViewModel","restoreInstanceState")
        // A null bundle sets null, and a missing key gives false. termsAccepted is not updated
        // here, so the form flow still waits for the checkbox observable.
        checkboxStateLive.value =
            savedInstanceState?.getBoolean("BaseFormInputViewModel.CHECKBOX_STATE", false)
    }

    override fun saveInstanceState(outState: Bundle?) {
        Logger.info("BaseFormInputViewModel","saveInstanceState")
        // Null counts as unticked, so a restored state always has a concrete Boolean.
        outState?.putBoolean("BaseFormInputViewModel.CHECKBOX_STATE", checkboxStateLive.value == true)
    }

    override fun onStateUpdate(newState: ScreenState) {
        Logger.info("BaseFormInputViewModel", "updateState")
        // Only adds logging before delegating to the base class.
        super.onStateUpdate(newState)
    }

    fun getFormStateLive() : LiveData<ActivityListing.SelectedActivity?> {
        return formStateLive
    }

    companion object {

    }
}
